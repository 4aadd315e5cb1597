/*
 * Tests MainActivity under Robolectric by calling its WebView's client, chrome client and download
 * listener directly, or by dispatching touch events, then checking the views, toasts and intents
 * that result. Each test gets a fresh activity from launch(), so reload and goBack counts start at
 * zero. idle() moves the main looper's clock forward so the splash's posted timers run without
 * real waiting. The request() and params() helpers build minimal fakes so the callbacks can be fed
 * chosen URLs, main-frame flags and chooser intents.
 */
package id.telmevo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowWebView web;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void launch() {
        // setup() runs the activity through create, start and resume, so the WebView and its
        // clients exist before any test calls them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.web);
        client = web.getWebViewClient();
        chrome = web.getWebChromeClient();
    }

    @Test
    public void launchBuildsScreenAndLoadsHome() {
        ViewGroup root = (ViewGroup) activity.web.getParent();
        // The splash being the parent's last child means it is drawn above the WebView.
        assertSame(activity.splash, root.getChildAt(root.getChildCount() - 1));
        assertNotNull(((ImageView) activity.splash.getChildAt(0)).getDrawable());
        assertEquals(View.GONE, activity.bubble.getVisibility());
        assertEquals(View.GONE, activity.error.getVisibility());
        assertNull(activity.getActionBar());
        assertEquals("https://telmevo.go.id", web.getLastLoadedUrl());
    }

    @Test
    public void splashWaitsForMinimumAndPage() {
        idle(1000);
        client.onPageFinished(activity.web, "https://telmevo.go.id");
        idle(1000);
        assertFalse(activity.hidden);
        idle(1000);
        assertEquals(0f, activity.splash.getAlpha(), 0f);
    }

    @Test
    public void splashFadesAtCapWithoutPage() {
        idle(9000);
        assertEquals(1f, activity.splash.getAlpha(), 0f);
        idle(1500);
        assertEquals(0f, activity.splash.getAlpha(), 0f);
    }

    @Test
    public void progressBarFollowsPage() {
        client.onPageStarted(activity.web, "https://telmevo.go.id", null);
        assertEquals(View.VISIBLE, activity.bar.getVisibility());
        chrome.onProgressChanged(activity.web, 40);
        assertEquals(40, activity.bar.getProgress());
        client.onPageFinished(activity.web, "https://telmevo.go.id");
        assertEquals(View.GONE, activity.bar.getVisibility());
    }

    @Test
    public void errorCardShowsOnMainFrameErrorAndRetries() {
        // An error for a subresource, with isForMainFrame false, must leave the card hidden; only
        // the main-frame error below shows it.
        client.onReceivedError(activity.web, request("https://telmevo.go.id/logo.png", false), null);
        assertEquals(View.GONE, activity.error.getVisibility());
        client.onReceivedError(activity.web, request("https://telmevo.go.id", true), null);
        assertEquals(View.VISIBLE, activity.error.getVisibility());
        // Child 2 of the error card is taken as the retry control; clicking it must hide the card
        // and reload exactly once.
        activity.error.getChildAt(2).performClick();
        assertEquals(View.GONE, activity.error.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void outsideLinksLeaveTheApp() {
        // Returning false lets the WebView load the same-site link itself, so no activity may
        // start.
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("https://telmevo.go.id/a", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("tel:0411123", true)));
        assertView("tel:0411123", shadowOf(activity).getNextStartedActivity());
        // From here on, startActivity fails for intents no activity resolves, so the mailto link
        // must end in the toast rather than a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.web, request("mailto:a@b.id", true));
        assertEquals("Tidak ada aplikasi untuk membuka tautan ini", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadIsHandedOver() {
        // The arguments are URL, user agent, content disposition, MIME type and length; only the
        // URL reaches the VIEW intent.
        web.getDownloadListener().onDownloadStart("https://telmevo.go.id/a.pdf", "ua", "", "application/pdf", 9);
        assertView("https://telmevo.go.id/a.pdf", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filePickerAnswersThePage() {
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        assertTrue(chrome.onShowFileChooser(activity.web, first::add, params(pick)));
        assertTrue(chrome.onShowFileChooser(activity.web, second::add, params(pick)));
        assertArrayEquals(new Uri[][] {null}, first.toArray());
        Uri file = Uri.parse("content://files/1");
        // receiveResult matches the result to the started intent, which is the same pick instance
        // that params() hands out.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, second.get(0));

        chrome.onShowFileChooser(activity.web, first::add, params(pick));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers the pending callback with null rather than an empty array.
        assertNull(first.get(1));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // When nothing resolves the chooser intent, onShowFileChooser returns false.
        assertFalse(chrome.onShowFileChooser(activity.web, first::add, params(pick)));
    }

    @Test
    public void pullFromTopReloads() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 280);
        assertEquals(View.VISIBLE, activity.bubble.getVisibility());
        touch(MotionEvent.ACTION_UP, 100, 280);
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void shortSidewaysOrTwoFingerPullsDoNotReload() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 250);
        touch(MotionEvent.ACTION_UP, 100, 250);
        assertEquals(View.GONE, activity.bubble.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        assertEquals(View.GONE, activity.bubble.getVisibility());
        touch(MotionEvent.ACTION_UP, 300, 300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 150, 300);
        assertEquals(View.GONE, activity.bubble.getVisibility());
        touch(MotionEvent.ACTION_UP, 100, 300);
        assertEquals(0, web.getReloadInvocations());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Advances the main looper's clock by ms, running every post due within that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float x, float y) {
        // Down and event times are both 0, and this single-pointer event goes through the
        // WebView's normal dispatch, where the pull handling sees it.
        activity.web.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Checks only the action and data, not flags or chooser wrapping.
     */
    private static void assertView(String url, Intent started) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
    }

    /**
     * createIntent returns the caller's intent, so a test can later match receiveResult against
     * that same object.
     */
    private static WebChromeClient.FileChooserParams params(Intent intent) {
        return new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return intent; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
    }

    /**
     * Only the URL and main-frame flag vary; the redirect flag, gesture flag, GET method and empty
     * headers are fixed.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
