/*
 * Bridges the ad page loaded in the splash WebView back to the activity. Each time a page finishes
 * loading, a script reads the page's accept, reject and form elements and its timer value, and
 * hands them to a PageStateCallback.
 */
package app.splash;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.rummy.apk.presentation.SplashActivity;

public final class AdWebViewClient extends WebViewClient {

    public final SplashActivity activity;

    public AdWebViewClient(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The script returns a JSON string with three booleans and timerValue. If the timer
        // element is missing, timerValue is null. If its data-value is not numeric, parseInt gives
        // NaN, which JSON.stringify also writes as null. evaluateJavascript encodes the result as
        // JSON once more before passing it to the callback.
        activity.webView.evaluateJavascript(
                "(function() {" +
                        "   var hasAccept = document.getElementById('adv-button-accept') !== null;" +
                        "   var hasReject = document.getElementById('adv-button-reject') !== null;" +
                        "   var hasForm = document.getElementById('adv-form') !== null;" +
                        "   var timerEl = document.getElementById('adv-timer');" +
                        "   var timerValue = timerEl ? parseInt(timerEl.dataset.value) : null;" +
                        "   return JSON.stringify({ hasAccept: hasAccept, hasReject: hasReject, hasForm: hasForm, timerValue: timerValue });" +
                        "})();",
                new PageStateCallback(activity)
        );
    }
}
