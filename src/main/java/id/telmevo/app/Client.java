/*
 * Relays page start, page finish and main-frame load errors from the WebView to MainActivity,
 * which toggles its progress bar, error card and splash. Navigation to http or https stays inside
 * the WebView, and any other scheme is handed to the activity to open in an outside app.
 */
package id.telmevo.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Bridge antara event WebViewClient dengan MainActivity.
 */
public class Client extends WebViewClient {

    public MainActivity activity;

    public Client(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.pageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.pageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures such as an image or script are ignored, so one broken asset does
        // not cover a working page with the error card.
        if (request.isForMainFrame()) {
            activity.showError();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // http/https tetap di WebView. Selain itu (tel:, mailto:, intent:, dsb) dibawa keluar.
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            return false;
        }
        activity.open(uri.toString());
        return true;
    }
}
