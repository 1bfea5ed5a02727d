// Stand-in for the app's backend server (the app's HttpUrl.BASEURL, ".../kyd/"): serves the endpoints the
// app calls under /kyd/, the uploaded files, and an administrator entry under /admin/, over in-memory state
// seeded from stubs/server/seed.json. Run alone: java -cp <classes>:<gson.jar> stubserver.StubServer <port>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a JDK HttpServer on a four-thread pool and routes each request by its path: /admin/ paths
 * go to Api.admin, and /kyd/uploadFile/ names are served from Store.files or drawn as solid-colour
 * PNGs. Other /kyd/ paths look up a registered Route. Query, urlencoded, multipart text and
 * top-level JSON fields are merged into one Req map, and the token header is mapped to a user;
 * routes marked login answer 401 when there is none. Handler results are sent as JSON {code, msg,
 * data}: Fail supplies its own code, Ok its own msg, Raw goes out unchanged, and an uncaught
 * exception gives status 500. Route handling and the public test methods run while holding the
 * store lock.
 */
public class StubServer {
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();

    interface Handler { Object handle(Req r) throws Exception; }

    static class Route { final boolean login; final Handler h; Route(boolean l, Handler h) { login = l; this.h = h; } }

    /** One request: query, form and multipart text fields merged in p; files in parts; the caller in user. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        Map<String, Object> user;
        String base;

        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String uid() { return user == null ? null : Store.s(user, "id"); }
        String type() { return Store.s(user, "type"); }
    }

    static class Part { String name, filename; byte[] data; }

    /** A business failure: answered as ResultBean {code, msg, data}. */
    static class Fail extends RuntimeException {
        final int code; final Object data;
        Fail(String msg) { this(201, msg, null); }
        Fail(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }

    /** A success with its own msg. */
    static class Ok { final String msg; final Object data; Ok(String m, Object d) { msg = m; data = d; } }

    /** A body sent as is (not wrapped in a ResultBean). */
    static class Raw { final int status; final String type; final byte[] body; Raw(int s, String t, byte[] b) { status = s; type = t; body = b; } }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        new Api(this).register();
    }

    /** Starts on a port (0 = any free port) with the seed file from -Dzy.seed or stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("zy.seed", "stubs/server/seed.json"));
    }

    public static StubServer start(int port, String seedFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            StubServer s = new StubServer(port, new Store(in));
            s.http.start();
            return s;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server: " + s.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/kyd/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    void on(String path, boolean login, Handler h) { routes.put(path, new Route(login, h)); }

    // ---- Java API for tests (the same actions as /admin/...) ----

    /** Last SMS code issued for a phone. */
    public String smsCode(String phone) { synchronized (store) { return store.smsCodes.get(phone); } }

    /** Rows of a collection (live list; lock on store when changing it). */
    public List<Map<String, Object>> rows(String coll) { synchronized (store) { return store.c(coll); } }

    /** Approves or rejects a certification; kind = lecturer | qualification | organ, id = its record id. */
    public void certify(String kind, String id, boolean pass, String reason) {
        synchronized (store) { Api.certify(store, kind, id, pass, reason); }
    }

    /** Posts a platform message to everyone (userId null) or a notice to one user. */
    public Map<String, Object> postMessage(String userId, String content) {
        synchronized (store) {
            return userId == null || userId.isEmpty() ? store.platformMessage(content) : store.notice(userId, "sys", content, null);
        }
    }

    /** Moves a withdrawal to 0 applying, 1 succeeded or 2 failed (a failure refunds the amount). */
    public void withdrawalState(String id, int state, String reason) {
        synchronized (store) { Api.withdrawalState(store, id, state, reason); }
    }

    public void setParam(String key, String value) { synchronized (store) { store.params.put(key, value); } }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        Raw out;
        try {
            out = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, Store.map("code", 500, "msg", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        if (out.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
        ex.close();
    }

    private Raw dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Req r = parse(ex);
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/kyd/";
        if (path.startsWith("/admin/")) {
            synchronized (store) { return json(200, Api.admin(store, path.substring(7), r)); }
        }
        if (!path.startsWith("/kyd/")) return json(404, Store.map("code", 404, "msg", "not found"));
        String sub = path.substring(5);
        if (sub.startsWith("uploadFile/")) return file(sub);
        Route rt = routes.get(sub);
        if (rt == null) return json(404, Store.map("code", 404, "msg", "not found"));
        synchronized (store) {
            String uid = store.tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            r.user = uid == null ? null : store.user(uid);
            if (rt.login && r.user == null) return json(401, Store.map("code", 401, "msg", "请先登录"));
            try {
                Object data = rt.h.handle(r);
                if (data instanceof Raw) return (Raw) data;
                if (data instanceof Ok) return json(200, Store.map("code", 200, "msg", ((Ok) data).msg, "data", ((Ok) data).data));
                return json(200, Store.map("code", 200, "msg", "操作成功", "data", data));
            } catch (Fail f) {
                return json(200, Store.map("code", f.code, "msg", f.getMessage(), "data", f.data));
            }
        }
    }

    static Raw json(int status, Object o) {
        return new Raw(status, "application/json;charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern SEED_IMG = Pattern.compile("uploadFile/seed-([0-9a-fA-F]{6})\\.png");

    /** An uploaded file; seed pictures "uploadFile/seed-RRGGBB.png" are drawn as plain colour images. */
    private Raw file(String name) throws IOException {
        byte[] b;
        synchronized (store) { b = store.files.get(name); }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (b == null) {
            Matcher m = SEED_IMG.matcher(name);
            if (!m.matches()) return json(404, Store.map("code", 404, "msg", "not found"));
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
            g.fillRect(0, 0, 160, 100);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            b = bo.toByteArray();
        }
        String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Raw(200, type, b);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(body, m.group(1), r);
        } else if (ct.startsWith("application/json") && body.length > 0) {
            Object o = Store.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            if (o instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = e.getValue();
                r.p.put(String.valueOf(e.getKey()), v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : Store.GSON.toJson(v));
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(headers);
            p.name = m.find() ? m.group(1) : "";
            m = FILENAME.matcher(headers);
            p.filename = m.find() ? m.group(1) : null;
            p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            if (p.filename == null) r.p.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            else r.parts.add(p);
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
