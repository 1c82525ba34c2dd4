/*
 * Points the whole process at one proxy host and port for both http and https, installs a default
 * Authenticator that answers that proxy, and broadcasts PROXY_CHANGE through the WebView's
 * context.
 */
package proxy;

import android.content.Intent;
import android.webkit.WebView;

import java.net.Authenticator;

import web.ProxyAuthenticator;

// Older WebViews take their proxy from the process's proxy properties, re-read on PROXY_CHANGE
public final class WebViewProxy {

    private WebViewProxy() {
    }

    public static boolean setProxyLollipop(WebView webView, String host, String port, String user, String password) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        // This replaces any earlier default Authenticator for the whole process.
        Authenticator.setDefault(new ProxyAuthenticator(host, user, password, 1));
        webView.getContext().sendBroadcast(new Intent("android.intent.action.PROXY_CHANGE"));
        return true;
    }
}
