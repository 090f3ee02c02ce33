// Stand-in for the vendor's cloud (account/device server, cloud storage, messages, algorithm mall): an in-memory HTTP server on 127.0.0.1.
package com.velleno.standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in and routes each request by its path:
 * ERP_ROOT + /api/mgr/lite/v1 (or /p6scloud-server/api/v1/lite) + path goes to {@link ErpApi};
 * /xxx-server/api/vN/... (sale, store, indexes, users-center, dispose, message-*, ailargemodel)
 * goes to {@link ServiceApi}; anything else answers a JSON error (HTTP 404) and is logged.
 * Success is {"code":200,"data":...}, as LoginDataUtils.getCodeInt and BaseBean read it.
 * The state lives in {@link CloudState}; the static methods below let a test read and set it.
 */
public final class CloudStandIn {

    static final Gson GSON = new Gson();
    private static final Pattern SERVICE = Pattern.compile("^/([a-z0-9-]+-server)/api/v\\d+(/.*)$");
    private static HttpServer server;
    private static String base = "";

    private CloudStandIn() {
    }

    /** Starts the server on a free port of 127.0.0.1 (once) and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in could not bind 127.0.0.1", e);
        }
        server.createContext("/", CloudStandIn::handle);
        server.createContext("/" + RECORD_BUCKET + "/", CloudStandIn::record);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return base;
    }

    // ---- accessors for tests ----

    /** Empties the state (accounts, devices, shares, notices, events, purchases, cloud recordings). */
    public static void reset() {
        synchronized (CloudState.LOCK) {
            CloudState.clear();
            RECORDS.clear();
            STREAMS.clear();
        }
    }

    /** The verification code last issued by /send-sms or /send-email for this phone number or e-mail, or null. */
    public static String verificationCode(String phoneOrEmail) {
        synchronized (CloudState.LOCK) {
            return CloudState.codes.get(CloudState.key(phoneOrEmail));
        }
    }

    /** The answer of the picture code issued by /get-image-code for this uuid, or null. */
    public static String imageCode(String uuid) {
        synchronized (CloudState.LOCK) {
            return CloudState.imageCodes.get(uuid);
        }
    }

    public static boolean hasAccount(String account) {
        synchronized (CloudState.LOCK) {
            return CloudState.accounts.containsKey(CloudState.key(account));
        }
    }

    /** Creates an account directly (as a finished registration would). */
    public static void addAccount(String account, String pwd, String country) {
        synchronized (CloudState.LOCK) {
            CloudState.newAccount(account, pwd, country);
        }
    }

    /** Binds a device to an existing account, as /safe/add-device would. */
    public static void addDevice(String account, String did, String alias) {
        synchronized (CloudState.LOCK) {
            CloudState.Account a = CloudState.accounts.get(CloudState.key(account));
            if (a == null) {
                throw new IllegalArgumentException("no account " + account);
            }
            CloudState.bind(a, did, alias, "admin", "", "");
        }
    }

    /** The dids bound to (owned by) this account, in list order. */
    public static List<String> devicesOf(String account) {
        List<String> out = new ArrayList<>();
        synchronized (CloudState.LOCK) {
            for (CloudState.Device d : CloudState.devices.values()) {
                if (d.owner.equals(CloudState.key(account))) {
                    out.add(d.did);
                }
            }
        }
        return out;
    }

    /** A device's stored fields (did, owner, alias, username, dtype, remark, attr5), or null when no account holds it. */
    public static Map<String, String> device(String did) {
        synchronized (CloudState.LOCK) {
            CloudState.Device d = CloudState.devices.get(CloudState.key(did));
            if (d == null) {
                return null;
            }
            Map<String, String> m = new HashMap<>();
            m.put("did", d.did);
            m.put("owner", d.owner);
            m.put("alias", d.alias);
            m.put("username", d.username);
            m.put("dtype", d.dtype);
            m.put("remark", d.remark);
            m.put("attr5", d.attr5.toString());
            return m;
        }
    }

    /** The device's shares (not transfers): visitor account -> status (0 waiting, 1 accepted, 2 refused). */
    public static Map<String, Integer> sharesOf(String did) {
        Map<String, Integer> m = new HashMap<>();
        synchronized (CloudState.LOCK) {
            for (CloudState.Share s : CloudState.shares) {
                if (CloudState.key(s.did).equals(CloudState.key(did)) && "1".equals(s.dtype)) {
                    m.put(s.visitor, s.status);
                }
            }
        }
        return m;
    }

    /** Records a camera event (alarm message) for a device; eventType is the app's type code, e.g. "101". */
    public static void addEvent(String did, String eventType, long timeMillis) {
        synchronized (CloudState.LOCK) {
            CloudState.addEvent(did, eventType, "0", timeMillis, "");
        }
    }

    /** A device's events as time (ms) → read state (0 unread, 1 read), newest first. */
    public static Map<Long, Integer> eventsOf(String did) {
        synchronized (CloudState.LOCK) {
            Map<Long, Integer> m = new LinkedHashMap<>();
            for (CloudState.Event e : ServiceApi.eventsOf(did, 0, Long.MAX_VALUE)) {
                m.put(e.time, e.read);
            }
            return m;
        }
    }

    /** Adds a system notice for an account. */
    public static void addNotice(String account, String title, String content) {
        synchronized (CloudState.LOCK) {
            CloudState.addNotice(CloudState.key(account), "", title, content, "system", null);
        }
    }

    /** Stores an ability the device itself reports to the server (attr5, e.g. "cloudStoreAbility" = "1"). */
    public static void setDeviceAttr(String did, String name, String value) {
        synchronized (CloudState.LOCK) {
            CloudState.devices.get(CloudState.key(did)).attr5.addProperty(name, value);
        }
    }

    /** Marks a device's cloud storage (and cloud message/report) plan as bought or not. Unpaid by default. */
    public static void setCloudPaid(String did, boolean paid) {
        synchronized (CloudState.LOCK) {
            CloudState.setFlag(CloudState.cloudPaid, did, paid);
        }
    }

    /** Marks one algorithm (algoType, e.g. "FACE") as bought for a device or not. Unpaid by default. */
    public static void setAlgoPaid(String did, String algoType, boolean paid) {
        synchronized (CloudState.LOCK) {
            Set<String> set = CloudState.algoPaid.computeIfAbsent(CloudState.key(did), k -> new HashSet<>());
            if (paid) {
                set.add(algoType);
            } else {
                set.remove(algoType);
            }
        }
    }

    /** Puts a newer app version on offer at /get-new-version (null: none, the default). */
    public static void setNewestAppVersion(String version) {
        synchronized (CloudState.LOCK) {
            CloudState.newestAppVersion = version;
        }
    }

    /** How many sign-in tokens the stand-in has handed out since the last reset. */
    public static int signIns() {
        synchronized (CloudState.LOCK) {
            return CloudState.tokens.size();
        }
    }

    /** Paths the stand-in did not know, in the order asked. */
    public static List<String> unknownPaths() {
        synchronized (CloudState.LOCK) {
            return new ArrayList<>(CloudState.unknown);
        }
    }

    /** Stores a cloud recording of the device's camera (channel 0) from startMs to endMs, as a bought plan would. */
    public static void addCloudRecording(String did, long startMs, long endMs) {
        synchronized (CloudState.LOCK) {
            RECORDS.computeIfAbsent(CloudState.key(did), k -> new ArrayList<>()).add(new long[]{startMs, endMs});
        }
    }

    /** Cloud recordings per device key ({start, end} ms), and their streams by file key, made from the camera on first use. */
    static final String RECORD_BUCKET = "cloud-records";
    static final Map<String, List<long[]>> RECORDS = new HashMap<>();
    static final Map<String, byte[]> STREAMS = new HashMap<>();
    /** One picture every FRAME_STEP ms in a recording's stream. */
    static final long FRAME_STEP = 500;

    /** The stream of a recording (file key "did_start_end"), or null. */
    static byte[] stream(String fileKey) {
        return STREAMS.computeIfAbsent(fileKey, k -> {
            String[] f = k.split("_");
            standin.camera.StandInCamera cam = f.length == 3 ? standin.camera.StandInCamera.get(f[0]) : null;
            return cam == null ? null : cam.recordingStream(0, Long.parseLong(f[1]), Long.parseLong(f[2]), FRAME_STEP);
        });
    }

    /** The object store: GET /cloud-records/<file key> with an optional "Range: bytes=a-b". */
    private static void record(HttpExchange ex) throws IOException {
        byte[] all;
        synchronized (CloudState.LOCK) {
            all = stream(ex.getRequestURI().getPath().substring(RECORD_BUCKET.length() + 2));
        }
        if (all == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0, to = all.length - 1, status = 200;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.find()) {
            from = Math.min(Integer.parseInt(m.group(1)), all.length);
            to = m.group(2).isEmpty() ? to : Math.min(Integer.parseInt(m.group(2)), to);
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        int len = Math.max(0, to - from + 1);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(all, from, len);
        }
    }

    // ---- HTTP ----

    /** One parsed request: query, form and JSON body parameters merged into p; the "token" header. */
    static final class Req {
        final String method;
        final String path;
        String key = "";
        final String token;
        final Map<String, String> p = new HashMap<>();

        Req(String method, String path, String token) {
            this.method = method;
            this.path = path;
            this.token = token == null ? "" : token;
        }

        /** The first non-empty parameter among the names, or "". */
        String s(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty() && !"null".equals(v)) {
                    return v;
                }
            }
            return "";
        }

        long l(String name, long def) {
            try {
                return (long) Double.parseDouble(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply: HTTP status, body and content type. */
    static final class Resp {
        final int status;
        final String body;
        final String type;

        Resp(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            synchronized (CloudState.LOCK) {
                resp = route(r);
            }
        } catch (Exception e) {
            resp = err(500, "stand-in error: " + e);
        }
        byte[] bytes = resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.type + "; charset=utf-8");
        ex.sendResponseHeaders(resp.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Resp route(Req r) {
        String path = r.path;
        if (path.startsWith("/api/mgr/lite/v1/")) {
            r.key = path.substring("/api/mgr/lite/v1".length());
            return ErpApi.handle(r);
        }
        if (path.startsWith("/p6scloud-server/api/v1/lite/")) {
            r.key = path.substring("/p6scloud-server/api/v1/lite".length());
            return ErpApi.handle(r);
        }
        Matcher m = SERVICE.matcher(path);
        if (m.matches()) {
            r.key = m.group(2);
            return ServiceApi.handle(m.group(1), r);
        }
        if (path.equals("/static/opt/main.json")) {
            // Service status: no server is in maintenance.
            JsonArray list = new JsonArray();
            for (String name : new String[]{"sale-server", "indexes-server", "store-server"}) {
                list.add(obj("serverName", name, "status", false, "startTime", "", "endTime", ""));
            }
            return new Resp(200, obj("main", obj("server", list)).toString(), "application/json");
        }
        if (path.equals("/UtilERP/device/CloudUpgradeServer")) {
            // The upgrade server the app hands on to a device: this stand-in, which holds no firmware.
            return new Resp(200, "<CloudUpgradeServerInfo Version=\"1.0\">\n<Host>127.0.0.1</Host>\n<Port>"
                    + server.getAddress().getPort() + "</Port>\n</CloudUpgradeServerInfo>\n", "text/xml");
        }
        if (path.endsWith("_maintance_info.html")) {
            // The login screen's maintenance notice: no server is in maintenance.
            return new Resp(200, "<html><body><p>No maintenance.</p></body></html>", "text/html");
        }
        if (path.startsWith("/h5/")) {
            return new Resp(200, "<html><body><p>Cloud stand-in: " + path.substring(4)
                    + "</p><p>No purchase or payment is made here.</p></body></html>", "text/html");
        }
        return unknown(r);
    }

    static Resp unknown(Req r) {
        CloudState.unknown.add(r.method + " " + r.path);
        System.out.println("cloud stand-in: unknown path " + r.method + " " + r.path);
        return new Resp(404, obj("code", 404, "data", null, "error", "unknown path " + r.path).toString(), "application/json");
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("token"));
        putPairs(r.p, ex.getRequestURI().getRawQuery());
        String body = readAll(ex.getRequestBody()).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: leave the body unread
            }
        } else if (body.contains("=") && !body.startsWith("--")) {
            putPairs(r.p, body);
        }
        return r;
    }

    private static void putPairs(Map<String, String> map, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- JSON helpers ----

    static Resp ok(Object data) {
        return new Resp(200, obj("code", 200, "data", data, "error", "").toString(), "application/json");
    }

    /** An answered failure: HTTP 200 with the server's error code, as the app's HttpError table reads it. */
    static Resp err(int code, String msg) {
        return new Resp(200, obj("code", code, "data", null, "error", msg).toString(), "application/json");
    }

    /** A JSON object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(json(o));
        }
        return a;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return GSON.toJsonTree(v);
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null) {
            return out;
        }
        for (String s : csv.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static List<String> sorted(Set<String> set) {
        List<String> l = new ArrayList<>(set);
        Collections.sort(l);
        return l;
    }
}
