/*
 * Fluent holder whose build returns the last URL set, or null if none was set.
 */
package http;

public final class RequestBuilder {

    private String url;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public String build() {
        return url;
    }
}
