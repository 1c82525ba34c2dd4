/*
 * Exposes three callbacks to the page's JavaScript. Each one forwards the user's choice to
 * launchWithData.
 */
package app.splash;

import android.webkit.JavascriptInterface;

import app.rummy.apk.presentation.SplashActivity;

public final class SplashJsBridge {

    public final SplashActivity activity;

    public SplashJsBridge(SplashActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onAcceptClicked(String method) {
        activity.launchWithData(method, null, null);
    }

    @JavascriptInterface
    public void onFormSubmitted(String pm, String email, String userid) {
        // Only the email is upper-cased. The payment method and user id are passed through
        // unchanged.
        activity.launchWithData(pm, email.toUpperCase(), userid);
    }

    @JavascriptInterface
    public void onRejectClicked() {
        activity.launchWithData(null, null, null);
    }
}
