// Stand-in for the WebView provider's features (not available here): the proxy override is supported and keeps the configuration it was given.
package webfeatures;

import app.rummy.support.AppSettings;

import java.util.concurrent.Executor;

public final class WebFeatures {

    public static final ProxyController proxyController = new ProxyController();

    public static boolean isSupported(String feature) {
        return "PROXY_OVERRIDE".equals(feature);
    }

    public static final class ProxyController {

        public volatile AppSettings override;

        public void setProxyOverride(AppSettings config, Executor executor, Runnable listener) {
            override = config;
            executor.execute(listener);
        }
    }
}
