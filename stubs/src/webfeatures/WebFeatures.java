// Stand-in for the WebView provider's features (not available here): the proxy override is supported and keeps the configuration it was given.
package webfeatures;

import androidx.emoji2.text.r_2;

import java.util.concurrent.Executor;

public final class WebFeatures {

    public static final ProxyController proxyController = new ProxyController();

    public static boolean isSupported(String feature) {
        return "PROXY_OVERRIDE".equals(feature);
    }

    public static final class ProxyController {

        public volatile r_2 override;

        public void setProxyOverride(r_2 config, Executor executor, Runnable listener) {
            override = config;
            executor.execute(listener);
        }
    }
}
