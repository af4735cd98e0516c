// Stand-in for the app's REST backend, which can't be had here. It serves, on a loopback port,
// every endpoint the app calls (BaseUrls paths of MainRepository, WorkRepository and UserService),
// in the app's formats: RequestData bodies {"data": {...}, "head": {"page": "<page>-<size>"}} in,
// {"message": {"code", "message"}, "success", "data"} out. State lives in Store, seeded from seed.json.
// Tests: Backend.start("127.0.0.1", 0); by hand: java -cp <classes>:<gson.jar>:stubs/backend standin.Backend [port]
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final String host;

    private static final class Call {
        String method, path, cookie, base, contentType;
        byte[] raw;
        JsonObject data = new JsonObject(), head = new JsonObject();
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8", cookie;
        byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private Backend(String host, int port, JsonObject seed) throws IOException {
        this.host = host;
        store = new Store(seed);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on host:port (0 = a free port), seeded from seed.json. */
    public static Backend start(String host, int port) {
        try {
            return new Backend(host, port, loadSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://host:port/", the value for the app's "baseUrl" setting. */
    public String url() { return "http://" + host + ":" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last captcha issued for a phone (register or reset), or null. */
    public String lastCode(String phone) { return store.lastCode(phone); }

    public static void main(String[] args) throws Exception {
        Backend b = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        b.store.log = System.out::println;
        System.out.println("Stand-in backend serving at " + b.url());
        Thread.currentThread().join();
    }

    /** seed.json from the classpath, else from -Dstandin.seed=PATH, else stubs/backend/seed.json. */
    static JsonObject loadSeed() throws IOException {
        InputStream in = Backend.class.getClassLoader().getResourceAsStream("seed.json");
        if (in == null) {
            Path p = Path.of(System.getProperty("standin.seed", "stubs/backend/seed.json"));
            in = Files.newInputStream(p);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------- HTTP plumbing ----------
    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod().toUpperCase();
            c.path = ex.getRequestURI().getPath();
            c.cookie = String.join("; ", ex.getRequestHeaders().getOrDefault("Cookie", List.of()));
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            c.base = hostHeader == null ? url() : "http://" + hostHeader + "/";
            c.raw = ex.getRequestBody().readAllBytes();
            try {
                reply = route(c);
            } catch (Store.Fail f) {
                reply = json(false, f.code, f.getMessage(), null);
            }
        } catch (RuntimeException e) {
            reply = json(false, "500", "服务异常: " + e, null);
            reply.status = 500;
        }
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static Reply json(boolean success, String code, String msg, JsonElement data) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("message", msg);
        JsonObject o = new JsonObject();
        o.add("message", m);
        o.addProperty("success", success);
        if (data != null) o.add("data", data);
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement data) { return json(true, "0", "操作成功", data); }

    private static Reply ok(String text) { return ok(new JsonPrimitive(text)); }

    private static Reply page(String html) {
        return new Reply(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"text-align:center;font-family:sans-serif\">"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() { return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8)); }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the RequestData body: "data" (or the whole object when it has no "data") and "head". */
    private static void readBody(Call c) {
        String text = new String(c.raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return;
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException x) {
            throw Store.fail("请求体不是JSON");
        }
        if (!e.isJsonObject()) throw Store.fail("请求体应为JSON对象");
        JsonObject o = e.getAsJsonObject();
        c.data = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : o;
        if (o.has("head") && o.get("head").isJsonObject()) c.head = o.getAsJsonObject("head");
    }

    // ---------- routes ----------
    private Reply route(Call c) {
        String m = c.method, p = c.path;
        if (m.equals("GET")) {
            Reply f = files(p);
            if (f != null) return f;
        }
        if (c.contentType == null || !c.contentType.startsWith("multipart/")) readBody(c);
        String[] seg = p.split("/");
        switch (m + " " + p) {
            // accounts (UserService, public)
            case "POST /cec-system-manager/v1/account/login": {
                String[] r = store.login(c.data);
                Reply y = ok(JsonParser.parseString(r[1]));
                y.cookie = "token=" + r[0] + "; Path=/; HttpOnly";
                return y;
            }
            case "POST /cec-system-manager/v1/account/register":
                store.register(c.data);
                return json(true, "0", "注册成功", null);
            case "PUT /cec-system-manager/v1/account/password/reset":
                store.resetPassword(c.data);
                return json(true, "0", "密码已重置", null);
            case "POST /app-center/appSoftwareVersion/getLatest":
                return ok(store.latest(c.data));
            // signed-in account
            case "GET /cec-system-manager/v1/account/current":
                return ok(store.user(who(c)));
            case "PUT /cec-system-manager/v1/account/current":
                store.updateInfo(who(c), c.data);
                return json(true, "0", "修改成功", null);
            case "PUT /cec-system-manager/v1/account/password/reset/current":
                store.changePassword(who(c), c.data);
                return json(true, "0", "密码已修改，请重新登录", null);
            case "GET /cec-system-manager/v1/permission/tree/account/current":
                return ok(store.permissions(who(c)));
            // home
            case "GET /ics-app/home/getSystemMenu":
                return ok(store.menu(who(c)));
            case "POST /ics-app/home/insertSystemMenu":
                store.saveMenu(who(c), c.data);
                return ok((JsonElement) null);
            // devices
            case "POST /ics-app/entrance/getDoorsInfo":
                return ok(store.devices(who(c), "ACS", false, c.data, c.head));
            case "POST /ics-app/entrance/getMyDoorsInfo":
                return ok(store.devices(who(c), "ACS", true, c.data, c.head));
            case "POST /ics-app/light/getPositions":
                return ok(store.devices(who(c), "ILS", false, c.data, c.head));
            case "POST /ics-app/light/getMyPositions":
                return ok(store.devices(who(c), "ILS", true, c.data, c.head));
            case "POST /ics-app/monitor/getPositions":
                return ok(store.devices(who(c), "VSCS", false, c.data, c.head));
            case "POST /ics-app/monitor/getMyPositions":
                return ok(store.devices(who(c), "VSCS", true, c.data, c.head));
            case "POST /ics-app/common/setCollect":
                store.collect(who(c), c.data);
                return ok((JsonElement) null);
            case "POST /ics-commons/isrt/platform":
            case "POST /ics-app/common/platform":
                who(c);
                store.platform(c.data);
                return ok((JsonElement) null);
            case "POST /ics-commons/video/getRtmpUrl":
                who(c);
                return ok(store.stream(c.data, c.base));
            // groups, scenes
            case "GET /ics-app/group/getAllGroupAndDevice":
                return ok(store.groups(who(c)));
            case "POST /ics-app/group/creatOrEditGroup":
                return ok(store.saveGroup(who(c), c.data, false));
            case "POST /ics-app/group/updateGroup":
                return ok(store.saveGroup(who(c), c.data, true));
            case "POST /ics-app/group/openAndCloseGroupLight":
                return json(true, "0", "已操作" + store.switchGroup(who(c), c.data) + "个设备", null);
            case "POST /ics-app/scene/list":
                return ok(store.scenes(who(c)));
            // open code, visitors
            case "GET /ics-app/visitor/getDevicesAndOpenCode":
                return ok(store.openCode(who(c)));
            case "GET /ics-app/visitor/updateQrCode":
                return ok(store.openCode(who(c)));
            case "POST /ics-app/visitor/addVisitorApply":
                return ok(store.addVisitor(who(c), c.data, c.base));
            case "POST /ics-app/visitor/getVisitorsList":
                return ok(store.visitorHistory(who(c), c.data, c.head));
            case "POST /cec-file/oss/upload":
                return upload(c);
            default:
        }
        if (m.equals("GET") && seg.length == 7 && p.startsWith("/cec-system-manager/v1/account/captcha/")
                && (seg[5].equals("register") || seg[5].equals("reset"))) {
            store.captcha(seg[5], seg[6]);
            return json(true, "0", "验证码已发送", null);
        }
        if (m.equals("GET") && seg.length == 5 && p.startsWith("/ics-app/common/getWeather/")) {
            who(c);
            return ok(store.weather(seg[4]));
        }
        if (m.equals("GET") && seg.length == 5 && p.startsWith("/ics-app/common/getSystemArea/")) {
            who(c);
            return ok(store.areas(seg[4]));
        }
        if (m.equals("DELETE") && seg.length == 5 && p.startsWith("/ics-app/group/deleteGroup/")) {
            store.deleteGroup(who(c), seg[4]);
            return json(true, "0", "删除成功", null);
        }
        Reply r = json(false, "404", "未知接口: " + m + " " + p, null);
        r.status = 404;
        return r;
    }

    private String who(Call c) { return store.account(c.cookie); }

    private Reply upload(Call c) {
        who(c);
        StringBuilder paths = new StringBuilder();
        for (Media.Stored part : Media.multipart(c.contentType, c.raw)) {
            if (part.name == null && !"file".equals(part.field)) continue;
            if (part.bytes.length == 0) throw Store.fail("文件为空");
            if (part.bytes.length > 10 * 1024 * 1024) throw Store.fail("文件不能超过10MB");
            paths.append(paths.length() > 0 ? "," : "").append(store.storeFile(part));
        }
        if (paths.length() == 0) throw Store.fail("没有上传文件");
        return ok(paths.toString());
    }

    /** Files the stand-in serves itself: uploads, open/visitor code pictures and pages, the app package, camera pages. */
    private Reply files(String p) {
        if (p.startsWith("/filePath/")) {
            Media.Stored f = store.file(p.substring("/filePath/".length()));
            return f == null ? notFound() : new Reply(200, f.type, f.bytes);
        }
        if (p.matches("/qr/\\d+\\.(png|html)")) {
            String code = p.substring(4, p.lastIndexOf('.'));
            JsonObject pass = store.pass(code);
            if (pass == null) return notFound();
            if (p.endsWith(".png")) return new Reply(200, "image/png", Media.codePicture(code));
            boolean visitor = "visitor".equals(Store.str(pass, "kind"));
            JsonObject v = visitor ? pass.getAsJsonObject("visitor") : null;
            String who = v == null ? "" : Store.str(v, "visitorName");
            String until = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(pass.get("expireTime").getAsLong()));
            return page("<h3>" + (visitor ? "访客通行码" : "开门码") + "</h3>" + (who == null || who.isEmpty() ? "" : "<p>" + esc(who) + "</p>")
                    + "<img src=\"" + code + ".png\" width=\"200\" height=\"200\"><p style=\"font-size:28px;letter-spacing:4px\">" + code
                    + "</p><p>有效期至 " + until + "</p>");
        }
        if (p.equals(store.apkName())) return new Reply(200, "application/vnd.android.package-archive", store.apk);
        if (p.matches("/video/live/[^/]+\\.html")) {
            String id = p.substring("/video/live/".length(), p.length() - 5);
            JsonObject cam = store.camera(id);
            if (cam == null) return notFound();
            String img = java.util.Base64.getEncoder().encodeToString(store.snapshot(id));
            return page("<h3>" + esc(Store.str(cam, "pointPositionName")) + "</h3><img src=\"data:image/png;base64," + img
                    + "\" width=\"320\" height=\"240\"><p>" + esc(Store.str(cam, "address")) + "</p>");
        }
        return null;
    }
}
