/*
 * Exposes open to page script, and the call is posted to the UI thread. There,
 * MainActivity.handleUri gets the first chance, and the web view loads the url only when that
 * returns false.
 */
package app.splash;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import app.rummy.apk.presentation.MainActivity;

// "AndroidRoute": the page routes a link through the app
public final class JavascriptBridge {

    public final MainActivity activity;

    public JavascriptBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only methods with this annotation can be called from page script.
     */
    @JavascriptInterface
    public void open(String url) {
        activity.runOnUiThread(() -> {
            if (!activity.handleUri(Uri.parse(url))) {
                activity.webBinding.webView.loadUrl(url);
            }
        });
    }
}
