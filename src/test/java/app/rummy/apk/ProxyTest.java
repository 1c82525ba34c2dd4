/*
 * Checks how the app uses a configured proxy. The first test runs a second stub server from
 * stubs/api.json as the proxy. It makes the regular server's get-config answer with an error and
 * points the current host at an address that gets no answer. It then expects the splash config to
 * arrive through the proxy, carrying the stored proxy_auth value. The second test fires a load
 * error in MainActivity's web view and expects a reload behind a proxy override, plus a JVM-wide
 * Authenticator.
 */
package app.rummy.apk;

import android.content.Intent;

import app.rummy.apk.presentation.MainActivity;
import app.rummy.apk.presentation.SplashActivity;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;
import stub.AppHost;
import webfeatures.WebFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest extends ApiTestBase {

    @Test
    public void configComesThroughTheProxyWhenNoHostAnswers() throws Exception {
        // Port 0 lets the system pick a free port, and host() reports the bound one.
        ApiServer proxy = ApiServer.fromFile(0, new File("stubs/api.json"));
        proxy.start();
        try {
            answer("get-config", "{status: 'error'}");
            prefs.put("api_current_host", "http://127.0.0.1:1");
            prefs.put("proxy", proxy.host().substring("http://".length()));
            prefs.put("proxy_auth", "Basic dTpw");
            start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            // The proxy serves the same api.json with {host} replaced by its own address, hence
            // the expected prefix.
            assertEquals(proxy.host() + "/files/index.html?src=tracking", nextActivity().getStringExtra("url"));
            // A request line with the whole URL is one sent through the proxy
            assertTrue(proxy.requests.stream().anyMatch(line ->
                    line.matches("GET http://\\S+/get-config\\?\\S+ Proxy-Authorization: Basic dTpw")));
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void siteThatFailsToLoadIsReloadedBehindTheProxy() throws Exception {
        returningUser();
        prefs.put("proxy", "127.0.0.1:3128");
        prefs.put("proxy_user", "ann");
        prefs.put("proxy_password", "secret");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        // Cleared so that the asserts below read only the override set by the reload.
        WebFeatures.proxyController.override = null;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(main.webBinding.webView).getWebViewClient().onReceivedError(main.webBinding.webView, -2, "failed", "http://site.test/");
        AppHost.runUntil(() -> shadowOf(main.webBinding.webView).getReloadInvocations() == 1, 10_000);
        assertEquals("127.0.0.1:3128", WebFeatures.proxyController.override.proxyRules.get(0).url);
        assertEquals("direct://", WebFeatures.proxyController.override.proxyRules.get(1).url);
        // This call returns null unless a default Authenticator is set, so getting these values
        // back shows the app set one from proxy_user and proxy_password.
        PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3128,
                "http", "", "basic", null, Authenticator.RequestorType.PROXY);
        assertEquals("ann", credentials.getUserName());
        assertEquals("secret", new String(credentials.getPassword()));
    }
}
