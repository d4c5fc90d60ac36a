package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's REST backend (base path /v2): a small in-memory server built on the
 * JDK's HTTP server and Gson. It answers by path whatever host name the request names, so the app
 * reaches it through a proxy setting (http.proxyHost/http.proxyPort) as well as directly.
 */
public class BackendServer {

    static final String BASE = "/v2";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Error codes of the app's NetworkErrorHelper used here. */
    static final int AUTH_INVALID_SESSION_ID = 20000, AUTH_MISSING_SESSION_ID = 20001,
            AUTH_FAILED = 20003, MISSING_FIELD = 99000, INVALID_FIELD_VALUE = 99001,
            INVALID_API_REQUEST = 99002, UNKNOWN_ERROR = 99999;

    interface Handler {
        Object handle(Req r);
    }

    /** A failure answered as {"error":{"code":N}} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code) {
            super(status + "/" + code);
            this.status = status;
            this.code = code;
        }
    }

    /** A response that is not JSON (KML, images). */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** A JSON response sent as it is, without the {"data": ...} wrapper. */
    static final class Bare {
        final Object json;

        Bare(Object json) {
            this.json = json;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.open = open;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) return null;
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    /** One request: path parameters, query, body, the host it named and the signed-in user. */
    static final class Req {
        String method, host, session;
        Map<String, String> params, query;
        String rawBody;
        Store.User user;

        String param(String name) {
            return params.get(name);
        }

        /** A numeric path parameter; anything else is answered with the given not-found code. */
        long id(String name, int notFoundCode) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw fail(422, notFoundCode);
            }
        }

        String query(String name, String fallback) {
            String v = query.get(name);
            return v == null ? fallback : v;
        }

        long queryLong(String name, long fallback) {
            try {
                return Long.parseLong(query(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                throw fail(422, INVALID_FIELD_VALUE);
            }
        }

        JsonElement json() {
            if (rawBody == null || rawBody.trim().isEmpty()) return new JsonObject();
            try {
                return new JsonParser().parse(rawBody);
            } catch (JsonParseException e) {
                throw fail(400, INVALID_FIELD_VALUE);
            }
        }

        JsonObject body() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw fail(400, INVALID_FIELD_VALUE);
            return e.getAsJsonObject();
        }

        JsonArray bodyArray() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw fail(400, INVALID_FIELD_VALUE);
            return e.getAsJsonArray();
        }

        /** An absolute URL on this server for a path kept relative ("/v2/..."). */
        String url(String path) {
            return path != null && path.startsWith("/") ? "http://" + host + path : path;
        }
    }

    static ApiError fail(int status, int code) {
        return new ApiError(status, code);
    }

    /** A body field as text (numbers and booleans too); null when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A numeric body field, sent as a number or as numeric text. */
    static double num(JsonObject o, String key, double fallback) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) return fallback;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw fail(422, INVALID_FIELD_VALUE);
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<Route>();
    final Store store;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        UserRoutes.register(this);
        WorkoutRoutes.register(this);
        EventRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(null); // one dispatcher thread: requests are handled one at a time
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) with the data file named by backend.data. */
    public static BackendServer start(int port) {
        String path = System.getProperty("backend.data", "stubs/backend/data.json");
        try {
            return new BackendServer(port, new Store(new File(path)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend (port " + port + ", data file " + path + "): " + e, e);
        }
    }

    /** Publishes a version in place of the data file's, as the backend's owners do for a release. */
    public void setVersion(int versionCode, String versionName, boolean forceUpdate) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        version.addProperty("forceUpdate", forceUpdate);
        store.data.add("version", version);
    }

    /** Moves an event's dates (ms), as the backend's owners do when they reschedule or close it; returns the old ones. */
    public long[] setEventDates(long eventId, long startDate, long finishDate) {
        Store.Event e = EventRoutes.event(store, eventId);
        long[] old = {e.startDate, e.finishDate};
        e.startDate = startDate;
        e.finishDate = finishDate;
        return old;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening on http://127.0.0.1:" + s.getPort() + BASE);
    }

    /** Paths are given without the /v2 base; "open" routes need no session (the guest reaches only these). */
    void route(String method, String pattern, boolean open, Handler handler) {
        routes.add(new Route(method, pattern, open, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            out = dispatch(ex);
        } catch (ApiError e) {
            status = e.status;
            out = error(e.code);
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            status = 400; // a body field of the wrong JSON type
            out = error(INVALID_FIELD_VALUE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error(UNKNOWN_ERROR);
        }
        byte[] bytes;
        String type;
        if (out instanceof Raw) {
            bytes = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            Object json = out instanceof Bare ? ((Bare) out).json : status == 200 ? Collections.singletonMap("data", out) : out;
            bytes = GSON.toJson(json).getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, Object> error(int code) {
        return Collections.<String, Object>singletonMap("error", Collections.singletonMap("code", code));
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        // Through a proxy the request line holds an absolute URI; only its path and query count.
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath();
        if (path == null || !(path.equals(BASE) || path.startsWith(BASE + "/"))) throw fail(404, INVALID_API_REQUEST);
        path = path.substring(BASE.length());
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] parts = path.length() <= 1 ? new String[]{""} : path.substring(1).split("/");
        for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);

        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null || r.host.isEmpty()) r.host = "127.0.0.1:" + getPort();
        r.query = parseQuery(uri.getRawQuery());
        r.rawBody = readBody(ex.getRequestBody());

        for (Route route : routes) {
            Map<String, String> params = route.match(r.method, parts);
            if (params == null) continue;
            r.params = params;
            r.session = ex.getRequestHeaders().getFirst("X-SHealth-SessionId");
            r.user = store.sessionUser(r.session, route.open);
            return route.handler.handle(r);
        }
        throw fail(404, INVALID_API_REQUEST);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(decode(pair), "");
            else q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }
}
