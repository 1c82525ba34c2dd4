/*
 * Performs blocking GET requests and returns the whole body as text. A client holds an optional
 * proxy and Proxy-Authorization value; newCall binds a URL to that client, and execute opens the
 * connection, reads the stream and disconnects.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

// A small GET client: directly, or through an HTTP proxy with optional Proxy-Authorization
public final class HttpClient {

    public final Proxy proxy;
    public final String proxyAuthorization;

    public HttpClient(Proxy proxy, String proxyAuthorization) {
        this.proxy = proxy;
        this.proxyAuthorization = proxyAuthorization;
    }

    public Call newCall(String url) {
        return new Call(url);
    }

    public final class Call {

        public final String url;

        Call(String url) {
            this.url = url;
        }

        public Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) (proxy == null
                    ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
            if (proxyAuthorization != null) {
                connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
            // The \A delimiter matches only at the start of input, so the whole stream is one
            // token; an empty body has no token and yields an empty string. A status of 400 or
            // above makes getInputStream throw, and that IOException reaches the caller.
            try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new Response(new ResponseBody(s.hasNext() ? s.next() : ""));
            } finally {
                connection.disconnect();
            }
        }
    }

    public static final class Response {

        public final ResponseBody body;

        Response(ResponseBody body) {
            this.body = body;
        }
    }
}
