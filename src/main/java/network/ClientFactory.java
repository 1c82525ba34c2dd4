package network;

import com.google.firebase.database.android.a_2;

import java.net.Proxy;

import http.HttpClient;

public final class ClientFactory {

    private ClientFactory() {
    }

    public static HttpClient create() {
        return new HttpClient(null, null);
    }

    public static HttpClient createWithProxy(Proxy proxy, a_2 credentials) {
        return new HttpClient(proxy, credentials == null ? null : (String) credentials.value);
    }
}
