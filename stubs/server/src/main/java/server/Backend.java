// Part of the replacement backend for local runs and tests: the HTTP server, request parsing, routing and reply envelope.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement backend: {@code Backend.start(0)} binds 127.0.0.1 on a free port; {@link #url()}
 * is the base url the app's Retrofit uses; {@link #store()} is the state for tests to read.
 */
public class Backend {
    /** What a route needs before it runs: nothing, a device token, a token and maybe a user, a signed-in user. */
    enum Need { NONE, TOKEN, GUEST, USER }

    interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    /** An error reply: status false with the message shown to the user. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(String message) {
            this(200, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A parsed request: all parameters (query, form, JSON body, multipart text) in one map, files apart. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<Multipart.Part>> files = new HashMap<>();
        public final Store s;
        Integer me;

        Req(String method, String path, Store s) {
            this.method = method;
            this.path = path;
            this.s = s;
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int me() {
            return me;
        }

        JsonObject user() {
            return s.users.get(me);
        }

        /** Coordinates the app sent, else the signed-in user's stored ones, else null. */
        double[] here() {
            try {
                return new double[]{Double.parseDouble(p("lat")), Double.parseDouble(p("lng"))};
            } catch (NumberFormatException e) {
                JsonObject u = me == null ? null : user();
                return u != null && u.has("__lat") ? new double[]{u.get("__lat").getAsDouble(), u.get("__lng").getAsDouble()} : null;
            }
        }

        JsonObject view(int id) {
            return s.view(id, me, here());
        }

        /** The user named by a parameter; fails when it names nobody. */
        int userParam(String key) {
            String v = p(key);
            if (!v.matches("\\d+") || !s.users.containsKey(Integer.parseInt(v))) throw new Fail("User not found");
            return Integer.parseInt(v);
        }

        Multipart.Part file(String name) {
            List<Multipart.Part> l = files.get(name);
            return l == null || l.isEmpty() ? null : l.get(0);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Object[]> routes = new HashMap<>();

    /** While set, every call but a stored file's fails with HTTP 503, as a backend under maintenance does. */
    public volatile boolean unavailable;

    private Backend(HttpServer http) {
        this.http = http;
        this.store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        AccountRoutes.register(this);
        PeopleRoutes.register(this);
        MediaRoutes.register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        b.http.start();
        return b;
    }

    public String url() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state: users, relations, messages, albums, files, Firestore documents... */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    void on(String method, String path, Need need, Handler h) {
        routes.put(method + " " + path, new Object[]{need, h});
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject ok(JsonObject data) {
        return Store.obj("status", true, "error", "", "messages", "", "data", data);
    }

    /** The reply of a {@code NoNeedForDataResponse}. */
    static JsonObject done() {
        return Store.obj("error", "", "status", true);
    }

    /** {next_token, key: one page of items}; next_token is the offset of the next page or "". */
    static JsonObject page(String key, List<JsonObject> items, String token, int size) {
        int from = token.matches("\\d+") ? Math.min(Integer.parseInt(token), items.size()) : 0;
        int to = (int) Math.min(items.size(), (long) from + size);
        JsonArray a = new JsonArray();
        for (JsonObject o : items.subList(from, to)) a.add(o);
        return Store.obj("next_token", to < items.size() ? String.valueOf(to) : "", key, a);
    }

    // ---------------------------------------------------------------- http

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("uploads/")) {
                serveFile(ex, path.substring("uploads/".length()));
                return;
            }
            if (unavailable) throw new Fail(503, "Service unavailable");
            Req r = parse(ex, method, path, body);
            Object[] route = routes.get(method + " " + (path.startsWith("firestore/") ? "firestore/*" : path));
            if (route == null) throw new Fail(404, "Unknown endpoint " + method + " " + path);
            synchronized (store) {
                check(r, (Need) route[0]);
                reply = ((Handler) route[1]).handle(r);
            }
        } catch (Fail f) {
            code = f.code;
            reply = Store.obj("status", false, "error", f.getMessage(), "messages", f.getMessage(), "data", new JsonObject());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = Store.obj("status", false, "error", String.valueOf(e), "messages", "Server error: " + e, "data", new JsonObject());
        }
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void check(Req r, Need need) {
        if (need == Need.NONE) return;
        if (!store.devices.containsKey(r.p("token"))) throw new Fail("Invalid token");
        if (need == Need.TOKEN) return;
        String auth = r.p("auth");
        if (need == Need.GUEST && auth.isEmpty()) return;
        if (auth.isEmpty()) throw new Fail("Please sign in first");
        Integer id = store.auths.get(auth);
        if (id == null || !store.users.containsKey(id) || "deleted".equals(Store.str(store.users.get(id), "status"))) {
            throw new Fail("Invalid auth, please sign in again"); // a deleted profile's session ends, as its sign-in does
        }
        r.me = id;
    }

    private Req parse(HttpExchange ex, String method, String path, byte[] body) {
        Req r = new Req(method, path, store);
        form(ex.getRequestURI().getRawQuery(), r.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (type.startsWith("multipart/")) {
            for (Multipart.Part part : Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"))) {
                if (part.filename == null) r.params.put(part.name, part.text());
                else r.files.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
            }
        } else if (type.contains("json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonNull()) continue;
                    if (v.isJsonArray()) {
                        List<String> items = new ArrayList<>();
                        for (JsonElement x : v.getAsJsonArray()) items.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                        r.params.put(e.getKey(), String.join(",", items));
                    } else {
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Store.contentType(name), data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
