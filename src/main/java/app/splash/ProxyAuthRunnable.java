/*
 * Sets a process-wide Authenticator for the proxy host, which is the part of proxyUrl before the
 * first colon. Then, on the main thread, it overrides the web view's proxy and reloads the page so
 * that it goes through the new route. The override has two rules, proxyUrl first and direct as a
 * fallback, and no bypass rules.
 */
package app.splash;

import app.rummy.support.AppSettings;

import app.rummy.apk.presentation.MainActivity;

import concurrent.CallbackExecutor;

import java.net.Authenticator;
import java.util.ArrayList;

import proxy.ProxyOverrideListener;
import web.ProxyAuthenticator;
import webfeatures.ProxyRule;
import webfeatures.WebFeatures;

// API 29+, on its own thread: the proxy's credentials go to the Authenticator, then the web view goes behind the proxy
public final class ProxyAuthRunnable implements Runnable {

    public final MainActivity activity;
    public final String proxyUrl;
    public final String user;
    public final String password;

    public ProxyAuthRunnable(MainActivity activity, String proxyUrl, String user, String password) {
        this.activity = activity;
        this.proxyUrl = proxyUrl;
        this.user = user;
        this.password = password;
    }

    @Override
    public void run() {
        // Set before the override, so the credentials are in place for the reload's first request;
        // for example, "host:8080" gives "host".
        Authenticator.setDefault(new ProxyAuthenticator(proxyUrl.split(":")[0], user, password, 1));
        // The override and the reload touch the web view, so they run on the main thread.
        activity.getMainHandler().post(() -> {
            ArrayList<ProxyRule> proxyRules = new ArrayList<>();
            proxyRules.add(new ProxyRule(proxyUrl));
            proxyRules.add(new ProxyRule("direct://"));
            // Kind 16 carries the two rule lists, and the bypass list is empty here.
            WebFeatures.proxyController.setProxyOverride(new AppSettings(16, proxyRules, new ArrayList<>()),
                    new CallbackExecutor(1), new ProxyOverrideListener(2));
            activity.webBinding.webView.reload();
        });
    }
}
