// Stand-in for the app's API server, used by tests (not part of the app).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public final JSONObject api;
    public final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ApiServer(int port, JSONObject api) {
        this.api = api;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::handle);
    }

    public static ApiServer fromFile(int port, File json) {
        try {
            return new ApiServer(port, new JSONObject(new String(Files.readAllBytes(json.toPath()), UTF_8)));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), name = ex.getRequestURI().getPath().substring(1);
        String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
        String line = method + " " + ex.getRequestURI() + (auth == null ? "" : " Proxy-Authorization: " + auth);
        requests.add(line);
        System.out.println("[api] " + line);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (name.startsWith("files/")) {
            file(ex, name.substring(6));
            return;
        }
        try {
            if (method.equals("POST")) {
                JSONObject post;
                try {
                    post = new JSONObject(body.isBlank() ? "{}" : body);
                } catch (JSONException e) {
                    post = new JSONObject().put("body", body);
                }
                posted.add(post.put("path", name));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Object answer = api.opt(name);
        String text = answer == null ? "{\"status\":\"error\"}" : answer.toString().replace("{host}", host());
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File("stubs/files", name);
        if (!f.isFile()) f = new File("stubs/files", name.replaceFirst("[hv]\\d+x\\d+\\.jpg$", ".jpg"));
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String type = switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "jpg" -> "image/jpeg";
            case "apk" -> "application/vnd.android.package-archive";
            case "html" -> "text/html";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
