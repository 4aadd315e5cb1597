/*
 * Builds a full-screen WebView app entirely in code: a FrameLayout stacks the WebView, a thin top
 * progress bar, a pull-to-refresh bubble, an offline error card and a splash overlay, in that
 * drawing order. The Client and Chrome bridges call back into progress, pageStarted, pageFinished,
 * showError, chooseFile and open. The splash fades only once both minDone and pageDone are set,
 * which maybeHide checks after each timer tick and each page finish or error. Touch handling on
 * the WebView drives the bubble and reload, and downloads and non-web links leave the app through
 * ACTION_VIEW.
 */
package id.telmevo.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Aplikasi Official Kabupaten Maros.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, DownloadListener, Runnable {

    private static final String HOME_URL = "https://telmevo.go.id";
    /**
     * Request code that lets onActivityResult pick out the file-chooser result.
     */
    private static final int REQ_FILE = 1;

    public WebView web;
    public ProgressBar bar;
    public LinearLayout error;
    public LinearLayout splash;
    public FrameLayout bubble;

    /**
     * Pending file-chooser callback; only one is held, and each is answered once, either in
     * onActivityResult or with null when a newer request replaces it.
     */
    public ValueCallback fileCb;
    /**
     * Pixels per dp, set by readDensity in onCreate; dp() returns 0 for every input if called
     * before that.
     */
    public float density;

    /**
     * Raw screen coordinates of the touch-down that began the current gesture, used to measure
     * pull distance and sideways drift.
     */
    public float startY;
    public float startX;
    /**
     * Pulling stays true while a single-finger gesture that began at the top of the page may still
     * become a pull; shown marks the bubble as displayed for that gesture.
     */
    public boolean pulling;
    public boolean shown;

    // Splash disembunyikan hanya bila: (a) durasi minimum lewat DAN (b) halaman selesai muat.
    public int ticks;
    /**
     * Set by the first run() tick; ticks lets run() tell its two timer posts apart.
     */
    public boolean minDone;
    public boolean pageDone;
    /**
     * Keeps the fade from starting more than once.
     */
    public boolean hidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is looked up by name and applied only if found, and it must precede
        // super.onCreate to style the window.
        int theme = getResources().getIdentifier("android:style/Theme.Material.Light.NoActionBar", null, null);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        // Must run before the first dp() call below.
        readDensity();

        getWindow().setStatusBarColor(0xFF07491F);

        FrameLayout root = new FrameLayout(this);

        web = new WebView(this);
        root.addView(web, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);

        web.setWebViewClient(new Client(this));
        web.setWebChromeClient(new Chrome(this));
        // onTouch always returns false, so the WebView still scrolls and handles taps; the
        // listener only watches for the pull gesture.
        web.setOnTouchListener(this);
        web.setDownloadListener(this);

        bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgressTintList(ColorStateList.valueOf(0xFFFFC400));
        root.addView(bar, new FrameLayout.LayoutParams(MATCH_PARENT, dp(4), Gravity.TOP));

        // Pull-to-refresh bubble — mengikuti jari saat tarik ke bawah.
        bubble = new FrameLayout(this);
        GradientDrawable bubbleBg = new GradientDrawable();
        bubbleBg.setShape(GradientDrawable.OVAL);
        bubbleBg.setColor(0xFFFFFFFF);
        bubble.setBackground(bubbleBg);
        bubble.setElevation(dp(6));
        bubble.setPadding(dp(9), dp(9), dp(9), dp(9));
        ProgressBar bubbleSpin = new ProgressBar(this);
        bubbleSpin.setIndeterminateTintList(ColorStateList.valueOf(0xFF0B6B32));
        bubble.addView(bubbleSpin, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        root.addView(bubble, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        bubble.setVisibility(View.GONE);

        // Kartu error — tampil otomatis saat gagal muat / offline.
        error = new LinearLayout(this);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        error.setBackgroundColor(0xFFFFFFFF);
        // Clickable so taps on the card are consumed instead of reaching the WebView underneath.
        error.setClickable(true);

        TextView t = new TextView(this);
        t.setText("Tidak dapat terhubung");
        t.setTextSize(20f);
        t.setTextColor(0xFF07491F);
        t.setGravity(Gravity.CENTER);
        t.setTypeface(null, android.graphics.Typeface.BOLD);
        t.setPadding(dp(24), dp(0), dp(24), 0);
        error.addView(t);

        TextView d = new TextView(this);
        d.setText("Periksa koneksi internet Anda, lalu coba lagi.");
        d.setTextSize(15f);
        d.setTextColor(0xFF555555);
        d.setGravity(Gravity.CENTER);
        d.setPadding(dp(24), dp(8), dp(24), 0);
        error.addView(d);

        Button btn = new Button(this);
        btn.setText("Coba Lagi");
        btn.setOnClickListener(this);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bp.setMargins(0, dp(20), 0, 0);
        error.addView(btn, bp);

        root.addView(error, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        error.setVisibility(View.GONE);

        // Splash kustom — dibangun tanpa XML.
        splash = new LinearLayout(this);
        splash.setOrientation(LinearLayout.VERTICAL);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(0xFFFFFFFF);
        // Clickable until maybeHide starts the fade, so touches cannot reach the page behind the
        // splash.
        splash.setClickable(true);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        splash.addView(logo, new LinearLayout.LayoutParams(dp(168), dp(168)));

        TextView greeting = new TextView(this);
        greeting.setText("Selamat Datang di Official");
        greeting.setTextSize(18f);
        greeting.setTextColor(0xFF444444);
        greeting.setGravity(Gravity.CENTER);
        greeting.setPadding(dp(24), dp(32), dp(24), 0);
        splash.addView(greeting);

        TextView kab = new TextView(this);
        kab.setText("Kabupaten Maros");
        kab.setTextSize(28f);
        kab.setTextColor(0xFF07491F);
        kab.setGravity(Gravity.CENTER);
        kab.setTypeface(null, android.graphics.Typeface.BOLD);
        kab.setPadding(dp(24), dp(6), dp(24), 0);
        splash.addView(kab);

        ProgressBar spin = new ProgressBar(this);
        spin.setIndeterminateTintList(ColorStateList.valueOf(0xFF0B6B32));
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(dp(40), dp(40));
        sp.setMargins(0, dp(40), 0, 0);
        splash.addView(spin, sp);

        // Added last so it draws above every other view.
        root.addView(splash, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        setContentView(root);
        web.loadUrl(HOME_URL);

        // Jadwal splash: durasi minimum 2500ms, lihat run().
        // Hard cap di 10s.
        root.postDelayed(this, 2500);
        // Both posts run the same Runnable. Example: page finishes at 1s, so the splash waits for
        // the 2.5s tick; finishes at 4s, so it fades at 4s; never finishes, so the 10s tick sets
        // pageDone and it fades then.
        root.postDelayed(this, 10000);
    }

    @Override
    public void run() {
        // Dipanggil dua kali lewat postDelayed.
        // Tick pertama  (~2500ms) → durasi minimum tercapai.
        // Tick kedua    (~10000ms) → hard cap, splash disembunyikan walau halaman belum selesai.
        if (ticks == 0) {
            minDone = true;
        } else {
            pageDone = true;
        }
        ticks++;
        maybeHide();
    }

    public void maybeHide() {
        if (minDone && pageDone && !hidden) {
            hidden = true;
            splash.setClickable(false);
            // Only alpha changes; with clickable off, touches pass through the transparent splash.
            splash.animate().alpha(0f).setDuration(450).start();
        }
    }

    public int dp(int n) {
        // Truncates toward zero: with density 2.75, dp(9) is 24.75, giving 24 pixels.
        return (int) (n * density);
    }

    public void readDensity() {
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, getResources().getDisplayMetrics());
    }

    // ---- file picker dari WebView ----
    public boolean chooseFile(ValueCallback cb, WebChromeClient.FileChooserParams p) {
        // An earlier unanswered callback gets null first, since this request replaces it.
        if (fileCb != null) fileCb.onReceiveValue(null);
        fileCb = cb;
        try {
            startActivityForResult(p.createIntent(), REQ_FILE);
            return true;
        } catch (Throwable x) {
            fileCb = null;
            return false;
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req == REQ_FILE && fileCb != null) {
            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            fileCb.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(res, data));
            fileCb = null;
        }
    }

    // ---- unduhan — diserahkan ke aplikasi lain lewat ACTION_VIEW ----
    @Override
    public void onDownloadStart(String url, String ua, String cd, String mime, long len) {
        // Only the URL is used; user agent, content disposition, MIME type and length are ignored.
        open(url);
    }

    public void open(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable x) {
            Toast.makeText(this, "Tidak ada aplikasi untuk membuka tautan ini", Toast.LENGTH_SHORT).show();
        }
    }

    // ---- visibilitas progress bar ----
    public void progress(int next) {
        bar.setProgress(next);
    }

    public void pageStarted() {
        bar.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }

    public void pageFinished() {
        // Hidden here unless a pull is in progress, so a pull-to-refresh spinner clears when the
        // reloaded page finishes.
        bar.setVisibility(View.GONE);
        if (!shown) bubble.setVisibility(View.GONE);
        pageDone = true;
        maybeHide();
    }

    // ---- error page saat offline ----
    public void showError() {
        error.setVisibility(View.VISIBLE);
        // An error also satisfies the splash's page condition, so the card is revealed once the
        // minimum duration has passed.
        pageDone = true;
        maybeHide();
    }

    @Override
    public void onClick(View v) {
        error.setVisibility(View.GONE);
        web.reload();
    }

    // ---- pull-to-refresh — tarik ke bawah di atas halaman ----
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // A release must land 180dp below the touch-down point to refresh.
        int thresh = dp(180);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the pull; break falls through to the bubble-hiding code
                // below.
                pulling = false;
                break;
            case MotionEvent.ACTION_DOWN:
                startY = e.getRawY();
                startX = e.getRawX();
                shown = false;
                // A pull can only start with the page scrolled to the top.
                pulling = web.getScrollY() == 0;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (!pulling) return false;
                float s = e.getRawY() - startY;
                float h = Math.abs(e.getRawX() - startX);
                // Needs more than 24dp downward and over twice the sideways drift. Example with
                // density 2: 100px down, 30px across qualifies (100 > 48, 100 > 60).
                if (web.getScrollY() == 0 && s > dp(24) && s > h * 2) {
                    shown = true;
                    bubble.setVisibility(View.VISIBLE);
                    // The bubble trails at half the finger distance, capped at 120dp, offset by
                    // its own 48dp height; alpha reaches 1 at 180dp. Example with density 2: 200px
                    // gives translation 4px and alpha about 0.56.
                    float drag = Math.min(s * 0.5f, dp(120));
                    bubble.setTranslationY(drag - dp(48));
                    bubble.setAlpha(Math.min(s / thresh, 1f));
                    return false;
                }
                // A move failing the test falls through and hides the bubble, but pulling stays
                // set, so a later move can show it again.
                break;
            }
            case MotionEvent.ACTION_UP:
                if (!pulling) return false;
                pulling = false;
                if (!shown) return false;
                if (e.getRawY() - startY >= thresh) {
                    shown = false;
                    // The bubble is parked 24dp below the top at full opacity and stays until
                    // pageFinished hides it.
                    bubble.setTranslationY(dp(24));
                    bubble.setAlpha(1f);
                    web.reload();
                    return false;
                }
                // A shorter release hides the bubble without reloading.
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) return false;
                break;
            default:
                return false;
        }
        // Gesture batal: sembunyikan bubble bila sedang tampil.
        if (shown) {
            shown = false;
            bubble.setVisibility(View.GONE);
        }
        // Always false so the WebView keeps its own scrolling and click handling.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when none remains.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
