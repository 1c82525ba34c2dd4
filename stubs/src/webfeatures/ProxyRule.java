// Stand-in for the WebView provider's proxy rule (not available here).
package webfeatures;

public final class ProxyRule {

    public final String url;

    public ProxyRule(String url) {
        this.url = url;
    }
}
