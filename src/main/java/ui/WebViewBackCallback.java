package ui;

import android.webkit.WebView;

import app.rummy.apk.presentation.MainActivity;

// Back pressed: the web view goes back when it can, else the activity finishes
public final class WebViewBackCallback implements Runnable {

    public final MainActivity activity;

    public WebViewBackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read at each press, so it always uses the activity's current binding.
        WebView webView = activity.webBinding.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
