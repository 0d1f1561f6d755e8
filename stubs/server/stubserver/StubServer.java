/*
 * Stand-in for the platform's back end (the HTTP API under AppConstants.baseWebUrl), which cannot be
 * had here: a small server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. It answers the
 * endpoints the app calls, with the parameter names the app sends and the JSON fields the app reads,
 * from in-memory state seeded from seed.json (see Store). Each area of the API registers its routes
 * in its own class (SigninApi, ...).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: takes the request's form and query parameters, returns the reply body. */
    public interface Endpoint {
        String handle(Map<String, String> params) throws Exception;
    }

    private static StubServer shared;

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Store store = new Store();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        SigninApi.register(this);
        SpDmrApi.register(this);
        RblDmrApi.register(this);
        RechargeApi.register(this);
        ProfileApi.register(this);
        ReportsApi.register(this);
        DealerApi.register(this);
        http.start();
    }

    /** The one server of this process, started on first use. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer();
        }
        return shared;
    }

    /** The address to give the app as its base URL (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Registers an endpoint under its path, e.g. "/ws/mobile/v5/login". */
    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Endpoint endpoint = routes.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                code = 404;
                body = "Not Found";
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                synchronized (store) {
                    body = endpoint.handle(params);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = "Internal Server Error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Parses an application/x-www-form-urlencoded string. */
    static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves until killed: `java stubserver.StubServer` prints the base URL to give the app. */
    public static void main(String[] args) throws IOException {
        System.out.println(shared().baseUrl());
    }
}
