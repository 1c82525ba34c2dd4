/*
 * Makes direct or proxied HttpClients; a proxied client sends the credentials value, which must be
 * a String, as Proxy-Authorization.
 */
package network;

import java.net.Proxy;

import http.HttpClient;

public final class ClientFactory {

    private ClientFactory() {
    }

    public static HttpClient create() {
        return new HttpClient(null, null);
    }

    public static HttpClient createWithProxy(Proxy proxy, ProxyCredentials credentials) {
        return new HttpClient(proxy, credentials == null ? null : (String) credentials.value);
    }
}
