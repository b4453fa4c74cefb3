// Stands in for the SDK's HTTP servers (config, event ingestion, saved instruments, pay and
// encryption key), which can't be reached here. Plain HTTP on 127.0.0.1; start() points the SDK
// at it through the system property sdk.baseUrl, stop() puts back what it was. Every answer comes from the
// state the setters give it; what it receives is kept for the getters.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
    /** One request as received: headers are looked up case-insensitively. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static final List<Request> requests = new ArrayList<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static String config;
    private static String instruments;
    private static String pay;
    private static String encryptionKey;
    private static int status;
    private static String before;

    private SdkServer() {
    }

    /** Starts on a free loopback port with empty state and sets sdk.baseUrl; gives the base URL. */
    public static String start() throws IOException {
        stop();
        return open();
    }

    private static synchronized String open() throws IOException {
        before = System.getProperty("sdk.baseUrl");
        requests.clear();
        events.clear();
        config = instruments = pay = encryptionKey = null;
        status = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("sdk.baseUrl", base);
        return base;
    }

    // Not under the class lock: stopping waits for a handler that may be waiting for that lock.
    public static void stop() {
        HttpServer running;
        synchronized (SdkServer.class) {
            running = server;
            server = null;
            if (running == null) return;
            if (before != null) System.setProperty("sdk.baseUrl", before);
            else System.clearProperty("sdk.baseUrl");
        }
        running.stop(0);
    }

    /** The body of the config GET (the merchant's config), null answers 404. */
    public static synchronized void setConfig(String json) {
        config = json;
    }

    public static synchronized void setInstruments(String json) {
        instruments = json;
    }

    public static synchronized void setPay(String json) {
        pay = json;
    }

    public static synchronized void setEncryptionKey(String json) {
        encryptionKey = json;
    }

    /** A code other than 0 answers every request with it (and its path as the body). */
    public static synchronized void setStatus(int code) {
        status = code;
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Waits until at least count events have come in; gives whether they did. */
    public static synchronized boolean awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; events.size() < count && left > 0; left = end - System.currentTimeMillis()) {
            SdkServer.class.wait(left);
        }
        return events.size() >= count;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, String.join(",", v)));
        int code = 200;
        String body;
        synchronized (SdkServer.class) {
            requests.add(request);
            if (status != 0) {
                code = status;
                body = path;
            } else if (path.endsWith("/config") && "GET".equals(request.method)) {
                body = config;
            } else if (path.endsWith("/sdk/v1/events") && "POST".equals(request.method)) {
                JSONArray batch = new JSONObject(request.body).optJSONArray("events");
                for (int i = 0; batch != null && i < batch.length(); i++) {
                    events.add(batch.optJSONObject(i));
                }
                body = new JSONObject().put("success", true).put("received", events.size()).toString();
                SdkServer.class.notifyAll();
            } else if (path.endsWith("/v2/sdk/saved-instruments") && "POST".equals(request.method)) {
                body = instruments;
            } else if (path.endsWith("/v2/sdk/pay") && "POST".equals(request.method)) {
                body = pay;
            } else if (path.endsWith("/v2/sdk/encryption-key") && "GET".equals(request.method)) {
                body = encryptionKey;
            } else {
                body = null;
            }
            if (body == null && code == 200) {
                code = 404;
                body = path;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
