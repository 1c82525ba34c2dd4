package handlers;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.rummy.apk.presentation.MainActivity;

public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    // true: the link was opened outside the app
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL goes to the activity first. False lets the web view load it itself.
        return activity.handleUri(Uri.parse(url));
    }

    // The page's cookies are kept, so that the next start can restore them
    @Override
    public void onPageFinished(WebView view, String url) {
        // Marked loaded before the cookies are read, so it holds even when the page set none.
        activity.setLoaded(true);
        String cookies = CookieManager.getInstance().getCookie(url);
        // getCookie gives null when the URL has no cookies. The stored value is then left as it
        // was.
        if (cookies != null) {
            activity.prefs.put("cookies", cookies);
        }
    }

    // Called for main-frame errors only (newer WebViews call it from the request-based form for the main frame)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MainActivity.applyProxySettings(activity);
    }
}
