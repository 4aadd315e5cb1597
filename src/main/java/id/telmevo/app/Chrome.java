/*
 * Forwards the WebView's load progress and file-chooser requests to the MainActivity given at
 * construction, which drives its top progress bar and launches the picker.
 */
package id.telmevo.app;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Bridge antara event WebChromeClient (progress, file chooser) dengan MainActivity.
 */
public class Chrome extends WebChromeClient {

    public MainActivity activity;

    public Chrome(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // True means the activity has taken the callback and will answer it later.
        return activity.chooseFile(filePathCallback, params);
    }
}
