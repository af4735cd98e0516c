// Stand-in for the app's REST backend, which can't be had here: the state it keeps (seeded from
// seed.json) and the work each endpoint does. Backend.java maps HTTP requests onto these methods.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Consumer;

final class Store {
    /** A refusal: answered as {"message":{"code":code,"message":msg},"success":false}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }
    static final String EXPIRED = "100004";
    static final long CAPTCHA_TTL = 5 * 60_000L, OPEN_CODE_TTL = 5 * 60_000L, VISITOR_TTL = 24 * 3600_000L;

    static Fail fail(String msg) { return new Fail("1", msg); }

    private final SecureRandom random = new SecureRandom();
    Consumer<String> log = s -> { };

    private final JsonObject newAccount, weather, app;
    private final JsonArray permissionTree, seedMenus, areas, scenes;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();            // token -> account id
    private final Map<String, String[]> captchas = new HashMap<>();        // "register:phone" -> {code, millis}
    private final Map<String, String> lastCodes = new HashMap<>();         // phone -> last issued code
    private final Map<String, JsonObject> nodes = new HashMap<>();         // node id -> node (+areaId, areaName)
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> collects = new HashMap<>();     // account -> device ids
    private final Map<String, List<JsonObject>> menus = new HashMap<>();   // account -> its menu
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> passes = new HashMap<>();        // open/visitor code -> pass
    private final Map<String, String> openCodes = new HashMap<>();         // account -> its open code
    private final List<JsonObject> visitors = new ArrayList<>();
    private final Map<String, Media.Stored> files = new HashMap<>();
    final byte[] apk;
    final String apkMd5;

    Store(JsonObject seed) {
        newAccount = seed.getAsJsonObject("newAccount");
        weather = seed.getAsJsonObject("weather");
        app = seed.getAsJsonObject("app");
        permissionTree = seed.getAsJsonArray("permissions");
        seedMenus = seed.getAsJsonArray("menus");
        areas = seed.getAsJsonArray("areas");
        scenes = seed.getAsJsonArray("scenes");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            Set<String> c = new LinkedHashSet<>();
            if (a.has("collects")) for (JsonElement id : a.remove("collects").getAsJsonArray()) c.add(id.getAsString());
            collects.put(str(a, "id"), c);
            accounts.put(str(a, "id"), a);
        }
        for (JsonElement ae : areas) {
            JsonObject area = ae.getAsJsonObject();
            for (JsonElement ne : area.getAsJsonArray("nodes")) {
                JsonObject n = ne.getAsJsonObject().deepCopy();
                n.addProperty("areaId", str(area, "id"));
                n.addProperty("areaName", str(area, "name"));
                nodes.put(str(n, "id"), n);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            JsonObject n = nodes.get(str(d, "nodeId"));
            d.addProperty("areaId", str(n, "areaId"));
            d.addProperty("areaName", str(n, "areaName"));
            d.addProperty("nodeName", str(n, "name"));
            d.addProperty("address", str(n, "address"));
            devices.put(str(d, "pointDeviceId"), d);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            groups.put(str(g, "groupId"), g);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 64 * 1024; i++)
            sb.append("stand-in package ").append(str(app, "softCode")).append(' ').append(str(app, "version")).append(" #").append(i).append('\n');
        apk = sb.toString().getBytes(StandardCharsets.UTF_8);
        apkMd5 = Media.md5(apk);
    }

    // ---------- small helpers ----------
    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    private String newId(String prefix) { return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE); }
    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
    private static boolean isPhone(String p) { return p != null && p.matches("1\\d{10}"); }
    private static void checkPassword(String p) {
        if (p == null || !p.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,16}")) throw fail("密码须为8-16位字母和数字组合");
    }
    private JsonObject byPhone(String phone) {
        for (JsonObject a : accounts.values()) if (Objects.equals(phone, str(a, "phone"))) return a;
        return null;
    }
    private static JsonArray strings(Collection<String> c) {
        JsonArray a = new JsonArray();
        c.forEach(a::add);
        return a;
    }
    private static List<String> list(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) { for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString()); }
        else for (String s : e.getAsString().split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    /** Paging as "head": {"page": "<page>-<size>"}, else data currentPage/pageSize; 1-10 by default. */
    static JsonObject page(List<JsonObject> all, JsonObject data, JsonObject head) {
        int num = 1, size = 10;
        String p = str(head, "page");
        if (p != null && p.matches("\\d+-\\d+")) {
            num = Integer.parseInt(p.split("-")[0]);
            size = Integer.parseInt(p.split("-")[1]);
        } else {
            if (str(data, "currentPage") != null) num = (int) Double.parseDouble(str(data, "currentPage"));
            if (str(data, "pageSize") != null) size = (int) Double.parseDouble(str(data, "pageSize"));
        }
        num = Math.max(num, 1);
        size = Math.max(1, Math.min(size, 100));
        int from = Math.min((num - 1) * size, all.size()), to = Math.min(from + size, all.size());
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("pages", (all.size() + size - 1) / size);
        o.addProperty("pageNum", num);
        o.addProperty("pageSize", size);
        JsonArray l = new JsonArray();
        all.subList(from, to).forEach(l::add);
        o.add("list", l);
        return o;
    }

    // ---------- accounts ----------
    synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /** The account a Cookie header's token names; code 100004 when missing or unknown. */
    synchronized String account(String cookie) {
        String token = null;
        if (cookie != null) for (String part : cookie.split("[;,]")) {
            part = part.trim();
            if (part.startsWith("token=")) token = part.substring(6);
        }
        String id = token == null ? null : tokens.get(token);
        if (id == null || !accounts.containsKey(id)) throw new Fail(EXPIRED, "登录已失效，请重新登录");
        return id;
    }

    synchronized void captcha(String purpose, String phone) {
        if (!isPhone(phone)) throw fail("请输入正确的手机号");
        boolean exists = byPhone(phone) != null;
        if (purpose.equals("register") && exists) throw fail("该手机号已注册");
        if (purpose.equals("reset") && !exists) throw fail("该手机号未注册");
        String code = digits(6);
        captchas.put(purpose + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCodes.put(phone, code);
        log.accept("captcha " + purpose + " " + phone + ": " + code);
    }

    private void useCaptcha(String purpose, String phone, String code) {
        String[] c = captchas.get(purpose + ":" + phone);
        if (c == null || blank(code) || !c[0].equals(code.trim())) throw fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CAPTCHA_TTL) throw fail("验证码已过期");
        captchas.remove(purpose + ":" + phone);
    }

    synchronized void register(JsonObject d) {
        String phone = str(d, "phone"), password = str(d, "password");
        if (!isPhone(phone)) throw fail("请输入正确的手机号");
        if (byPhone(phone) != null) throw fail("该手机号已注册");
        checkPassword(password);
        useCaptcha("register", phone, str(d, "captcha"));
        JsonObject a = newAccount.deepCopy();
        String id = newId("u");
        a.addProperty("id", id);
        a.addProperty("phone", phone);
        a.addProperty("password", password);
        a.addProperty("nickname", "用户" + phone.substring(7));
        accounts.put(id, a);
        collects.put(id, new LinkedHashSet<>());
    }

    synchronized void resetPassword(JsonObject d) {
        String phone = str(d, "phone"), password = str(d, "password");
        JsonObject a = byPhone(phone);
        if (a == null) throw fail("该手机号未注册");
        checkPassword(password);
        useCaptcha("reset", phone, str(d, "captcha"));
        a.addProperty("password", password);
        tokens.values().removeIf(v -> v.equals(str(a, "id")));
    }

    /** Returns {token, user}; the caller sets the cookie. */
    synchronized String[] login(JsonObject d) {
        String name = str(d, "userName");
        if (blank(name)) name = str(d, "phone");
        JsonObject a = byPhone(name);
        if (a == null) throw fail("账号不存在");
        if (!Objects.equals(str(a, "password"), str(d, "password"))) throw fail("密码错误");
        String token = newId("t") + newId("");
        tokens.put(token, str(a, "id"));
        return new String[]{token, user(str(a, "id")).toString()};
    }

    synchronized JsonObject user(String id) {
        JsonObject a = accounts.get(id);
        JsonObject acc = new JsonObject();
        for (String k : new String[]{"id", "phone", "nickname", "headimg", "sex", "birthday", "idNumber"})
            if (str(a, k) != null) acc.addProperty(k, str(a, k));
        acc.addProperty("userName", str(a, "phone"));
        JsonObject u = new JsonObject();
        u.add("account", acc);
        u.addProperty("isLogin", true);
        u.add("organ", a.get("organ"));
        u.add("roles", a.get("roles"));
        u.addProperty("type", "mobile");
        JsonObject x = new JsonObject();
        x.addProperty("id", id);
        x.addProperty("name", str(a, "nickname"));
        u.add("user", x);
        return u;
    }

    synchronized void updateInfo(String id, JsonObject d) {
        JsonObject a = accounts.get(id);
        int changed = 0;
        String phone = str(d, "mobilePhone");
        if (phone != null) {
            if (!isPhone(phone)) throw fail("请输入正确的手机号");
            JsonObject other = byPhone(phone);
            if (other != null && other != a) throw fail("该手机号已被使用");
            a.addProperty("phone", phone);
            changed++;
        }
        String nick = str(d, "nickname");
        if (nick != null) {
            if (blank(nick) || nick.length() > 20) throw fail("昵称须为1-20个字");
            a.addProperty("nickname", nick.trim());
            changed++;
        }
        String idNumber = str(d, "idNumber");
        if (idNumber != null) {
            if (!idNumber.matches("\\d{15}|\\d{17}[\\dXx]")) throw fail("请输入正确的身份证号");
            a.addProperty("idNumber", idNumber);
            changed++;
        }
        String sex = str(d, "sex");
        if (sex != null) {
            sex = sex.replace(".0", "");
            if (!sex.equals("0") && !sex.equals("1")) throw fail("性别只能是0或1");
            a.addProperty("sex", sex);
            changed++;
        }
        String birthday = str(d, "birthday");
        if (birthday != null) {
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw fail("生日格式应为yyyy-MM-dd");
            a.addProperty("birthday", birthday);
            changed++;
        }
        String head = str(d, "headimg");
        if (head != null) {
            a.addProperty("headimg", head);
            changed++;
        }
        if (changed == 0) throw fail("没有可修改的内容");
    }

    synchronized void changePassword(String id, JsonObject d) {
        JsonObject a = accounts.get(id);
        if (!Objects.equals(str(a, "password"), str(d, "oldPassword"))) throw fail("原密码错误");
        checkPassword(str(d, "newPassword"));
        if (str(d, "newPassword").equals(str(d, "oldPassword"))) throw fail("新密码不能与原密码相同");
        a.addProperty("password", str(d, "newPassword"));
        tokens.values().removeIf(v -> v.equals(id));
    }

    // ---------- permissions, home menu, weather ----------
    synchronized JsonArray permissions(String id) {
        Set<String> mine = new HashSet<>(list(accounts.get(id).get("permissions")));
        return prune(permissionTree, mine);
    }

    private static JsonArray prune(JsonArray tree, Set<String> mine) {
        JsonArray out = new JsonArray();
        for (JsonElement e : tree) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            JsonArray kids = n.has("children") ? prune(n.getAsJsonArray("children"), mine) : new JsonArray();
            n.add("children", kids);
            if (mine.contains(str(n, "url")) || kids.size() > 0) out.add(n);
        }
        return out;
    }

    private List<JsonObject> menuOf(String id) {
        return menus.computeIfAbsent(id, k -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : seedMenus) l.add(e.getAsJsonObject().deepCopy());
            return l;
        });
    }

    synchronized JsonArray menu(String id) {
        List<JsonObject> l = new ArrayList<>(menuOf(id));
        l.sort(Comparator.comparingInt(m -> m.get("sort").getAsInt()));
        JsonArray out = new JsonArray();
        l.forEach(m -> out.add(m.deepCopy()));
        return out;
    }

    /**
     * insertSystemMenu: data {"menus": [{"menuId", "sort"?, "show"?}, ...]} in display order, or
     * {"menuIds": [...] | "id,id"} naming the shown menus in order (the others are hidden).
     */
    synchronized void saveMenu(String id, JsonObject d) {
        List<JsonObject> mine = menuOf(id);
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonObject m : mine) byId.put(str(m, "menuId"), m.deepCopy());
        List<String> order = new ArrayList<>();
        if (d.has("menus") && d.get("menus").isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray("menus")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject m = byId.get(str(in, "menuId"));
                if (m == null) throw fail("未知菜单: " + str(in, "menuId"));
                if (in.has("show")) m.addProperty("show", in.get("show").getAsBoolean());
                if (in.has("sort")) m.addProperty("sort", in.get("sort").getAsInt());
                else m.addProperty("sort", order.size() + 1);
                order.add(str(in, "menuId"));
            }
        } else if (d.has("menuIds")) {
            List<String> shown = list(d.get("menuIds"));
            for (String mid : shown) if (!byId.containsKey(mid)) throw fail("未知菜单: " + mid);
            int sort = 1;
            for (String mid : shown) { byId.get(mid).addProperty("show", true); byId.get(mid).addProperty("sort", sort++); }
            for (JsonObject m : byId.values())
                if (!shown.contains(str(m, "menuId"))) { m.addProperty("show", false); m.addProperty("sort", sort++); }
        } else throw fail("缺少菜单数据");
        long shownCount = byId.values().stream().filter(m -> m.get("show").getAsBoolean()).count();
        if (shownCount < 3) throw fail("首页最少展示3个消息卡片");
        if (shownCount > 6) throw fail("首页最多展示6个消息卡片");
        menus.put(id, new ArrayList<>(byId.values()));
    }

    synchronized JsonObject weather(String city) {
        String c = city == null ? "" : city.trim();
        if (c.endsWith("市")) c = c.substring(0, c.length() - 1);
        if (!weather.has(c)) throw fail("暂无" + city + "的天气");
        return weather.getAsJsonObject(c).deepCopy();
    }

    // ---------- devices, areas, collect ----------
    private JsonObject view(JsonObject d, String acc) {
        JsonObject v = d.deepCopy();
        v.remove("color");
        String id = str(d, "pointDeviceId");
        v.addProperty("isCollect", collects.getOrDefault(acc, Set.of()).contains(id));
        if ("ILS".equals(str(d, "systemCode"))) {
            JsonArray params = new JsonArray();
            String[][] ps = {{"开灯", "1"}, {"关灯", "0"}};
            for (String[] p : ps) {
                JsonObject o = new JsonObject();
                o.addProperty("name", p[0]);
                o.addProperty("code", p[1]);
                o.addProperty("lcode", "SW-" + id);
                o.addProperty("deviceCode", "DEV-" + id);
                o.addProperty("infoCode", "switch");
                o.addProperty("localeDeviceAttr", "switch");
                o.addProperty("pointId", id);
                o.addProperty("pointInfoId", id + "-" + p[1]);
                params.add(o);
            }
            v.add("params", params);
        }
        if ("VSCS".equals(str(d, "systemCode")))
            v.addProperty("imgBase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(snapshot(id)));
        return v;
    }

    synchronized byte[] snapshot(String id) {
        JsonObject d = devices.get(id);
        return Media.snapshot(str(d, "color") == null ? "#455A64" : str(d, "color"), "1".equals(str(d, "onlineState")));
    }

    /** Devices of one system, filtered by pointPositionName, areaId + queryScope and (mine) collected, then paged. */
    synchronized JsonObject devices(String acc, String system, boolean mine, JsonObject d, JsonObject head) {
        String kw = str(d, "pointPositionName"), scope = str(d, "queryScope");
        List<String> ids = blank(str(d, "areaId")) ? null : list(d.get("areaId"));
        Set<String> collected = collects.getOrDefault(acc, Set.of());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject dev : devices.values()) {
            String id = str(dev, "pointDeviceId");
            if (!system.equals(str(dev, "systemCode"))) continue;
            if (mine && !collected.contains(id)) continue;
            if (!blank(kw) && !str(dev, "pointPositionName").contains(kw.trim())) continue;
            if (ids != null) {
                boolean inArea = ids.contains(str(dev, "areaId")), inNode = ids.contains(str(dev, "nodeId"));
                if ("3".equals(scope) ? !inArea : "1".equals(scope) ? !inNode : !(inArea || inNode)) continue;
            }
            out.add(view(dev, acc));
        }
        return page(out, d, head);
    }

    /** Areas holding devices of the given system, each with only those nodes. */
    synchronized JsonArray areas(String system) {
        if (!Set.of("ACS", "ILS", "VSCS").contains(system)) throw fail("未知系统: " + system);
        Set<String> used = new HashSet<>();
        for (JsonObject d : devices.values()) if (system.equals(str(d, "systemCode"))) used.add(str(d, "nodeId"));
        JsonArray out = new JsonArray();
        for (JsonElement ae : areas) {
            JsonObject a = ae.getAsJsonObject().deepCopy();
            JsonArray keep = new JsonArray();
            for (JsonElement n : a.getAsJsonArray("nodes"))
                if (used.contains(str(n.getAsJsonObject(), "id"))) {
                    JsonObject node = n.getAsJsonObject();
                    node.addProperty("areaId", str(a, "id"));
                    keep.add(node);
                }
            a.add("nodes", keep);
            if (keep.size() > 0) out.add(a);
        }
        return out;
    }

    private JsonObject device(String id, String system) {
        JsonObject d = id == null ? null : devices.get(id);
        if (d == null) throw fail("设备不存在: " + id);
        if (system != null && !system.equals(str(d, "systemCode"))) throw fail("设备不属于" + system);
        return d;
    }

    synchronized void collect(String acc, JsonObject d) {
        String id = str(d, "pointDeviceId");
        device(id, str(d, "systemCode"));
        String status = str(d, "status");
        Set<String> mine = collects.computeIfAbsent(acc, k -> new LinkedHashSet<>());
        if ("1".equals(status) || "1.0".equals(status)) mine.add(id);
        else if ("0".equals(status) || "0.0".equals(status)) mine.remove(id);
        else throw fail("status只能是1或0");
    }

    private boolean setSwitch(JsonObject light, String on) {
        if (!"1".equals(str(light, "onlineState"))) return false;
        light.addProperty("switchState", on);
        light.addProperty("switchTime", System.currentTimeMillis());
        return true;
    }

    /** Light switching (both platform paths): pointDeviceId (or pointId) and openOrClose (or param) "1"/"0". */
    synchronized void platform(JsonObject d) {
        String id = str(d, "pointDeviceId") != null ? str(d, "pointDeviceId") : str(d, "pointId");
        JsonObject light = device(id, "ILS");
        String on = str(d, "openOrClose") != null ? str(d, "openOrClose") : str(d, "param");
        if (!"1".equals(on) && !"0".equals(on)) throw fail("openOrClose只能是1或0");
        if (!setSwitch(light, on)) throw fail(str(light, "pointPositionName") + "离线，无法操作");
    }

    synchronized String stream(JsonObject d, String base) {
        JsonObject cam = device(str(d, "pointDeviceId"), "VSCS");
        if (!"1".equals(str(cam, "onlineState"))) throw fail(str(cam, "pointPositionName") + "离线");
        return base + "video/live/" + str(cam, "pointDeviceId") + ".html";
    }

    synchronized JsonObject camera(String id) {
        JsonObject d = devices.get(id);
        return d != null && "VSCS".equals(str(d, "systemCode")) ? d : null;
    }

    // ---------- groups and scenes ----------
    private JsonObject groupView(JsonObject g, String acc) {
        JsonObject v = new JsonObject();
        v.addProperty("groupId", str(g, "groupId"));
        v.addProperty("groupName", str(g, "groupName"));
        v.addProperty("systemCode", "ILS");
        JsonArray obj = new JsonArray();
        boolean anyOn = false;
        for (String id : list(g.get("devices"))) {
            JsonObject d = devices.get(id);
            if (d == null) continue;
            anyOn |= "1".equals(str(d, "switchState"));
            obj.add(view(d, acc));
        }
        v.addProperty("switchState", anyOn ? "1" : "0");
        v.add("object", obj);
        return v;
    }

    synchronized JsonArray groups(String acc) {
        JsonArray out = new JsonArray();
        for (JsonObject g : groups.values()) if (acc.equals(str(g, "owner"))) out.add(groupView(g, acc));
        return out;
    }

    private JsonObject ownGroup(String acc, String gid) {
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null || !acc.equals(str(g, "owner"))) throw fail("分组不存在");
        return g;
    }

    /** creatOrEditGroup (groupId absent = create) and updateGroup (mustEdit). */
    synchronized String saveGroup(String acc, JsonObject d, boolean mustEdit) {
        String gid = str(d, "groupId"), name = str(d, "groupName");
        if (mustEdit && gid == null) throw fail("缺少groupId");
        JsonObject g = gid == null ? new JsonObject() : ownGroup(acc, gid);
        if (blank(name) || name.trim().length() > 20) throw fail("请输入正确的组名");
        for (JsonObject o : groups.values())
            if (o != g && acc.equals(str(o, "owner")) && name.trim().equals(str(o, "groupName"))) throw fail("组名已存在");
        List<String> ids = list(d.get("pointDeviceIds"));
        if (ids.isEmpty()) throw fail("请选择设备");
        for (String id : ids) device(id, "ILS");
        if (gid == null) {
            gid = newId("g");
            g.addProperty("groupId", gid);
            g.addProperty("owner", acc);
            groups.put(gid, g);
        }
        g.addProperty("groupName", name.trim());
        g.add("devices", strings(new LinkedHashSet<>(ids)));
        return gid;
    }

    synchronized void deleteGroup(String acc, String gid) {
        ownGroup(acc, gid);
        groups.remove(gid);
    }

    /** openAndCloseGroupLight: data {groupId, openOrClose (or status/switchState) "1"/"0"}; returns how many switched. */
    synchronized int switchGroup(String acc, JsonObject d) {
        JsonObject g = ownGroup(acc, str(d, "groupId"));
        String on = str(d, "openOrClose");
        if (on == null) on = str(d, "status");
        if (on == null) on = str(d, "switchState");
        if (!"1".equals(on) && !"0".equals(on)) throw fail("openOrClose只能是1或0");
        int n = 0;
        for (String id : list(g.get("devices"))) if (devices.containsKey(id) && setSwitch(devices.get(id), on)) n++;
        if (n == 0) throw fail("分组内设备均离线");
        return n;
    }

    synchronized JsonArray scenes(String acc) {
        JsonArray out = new JsonArray();
        for (JsonElement e : scenes) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            JsonArray devs = new JsonArray();
            for (String id : list(s.get("devices"))) if (devices.containsKey(id)) devs.add(view(devices.get(id), acc));
            s.add("devices", devs);
            out.add(s);
        }
        return out;
    }

    // ---------- open code, visitors ----------
    private JsonObject issuePass(String kind, String owner, long ttl) {
        String code;
        do code = digits(8); while (passes.containsKey(code));
        JsonObject p = new JsonObject();
        p.addProperty("code", code);
        p.addProperty("kind", kind);
        p.addProperty("owner", owner);
        p.addProperty("expireTime", System.currentTimeMillis() + ttl);
        passes.put(code, p);
        return p;
    }

    /** getDevicesAndOpenCode and updateQrCode: a newly issued open code each time; the one it replaces stops being valid. */
    synchronized JsonObject openCode(String acc) {
        String old = openCodes.get(acc);
        if (old != null) passes.remove(old);
        JsonObject p = issuePass("open", acc, OPEN_CODE_TTL);
        openCodes.put(acc, str(p, "code"));
        JsonObject e = new JsonObject();
        e.addProperty("openCode", str(p, "code"));
        e.addProperty("qrCodeUrl", "qr/" + str(p, "code") + ".png");
        e.addProperty("qrCodePage", "qr/" + str(p, "code") + ".html");
        e.addProperty("expireTime", p.get("expireTime").getAsLong());
        JsonArray doors = new JsonArray();
        for (JsonObject d : devices.values()) if ("ACS".equals(str(d, "systemCode"))) doors.add(view(d, acc));
        e.add("devices", doors);
        return e;
    }

    /** A pass still valid for code, or null. */
    synchronized JsonObject pass(String code) {
        JsonObject p = passes.get(code);
        return p != null && p.get("expireTime").getAsLong() >= System.currentTimeMillis() ? p.deepCopy() : null;
    }

    /** addVisitorApply {visitorName, visitorPhone, ...}: stores the application with a visitor pass and returns it ("url" = pass page). */
    synchronized JsonObject addVisitor(String acc, JsonObject d, String base) {
        if (blank(str(d, "visitorName"))) throw fail("请输入访客姓名");
        if (!isPhone(str(d, "visitorPhone"))) throw fail("请输入正确的访客手机号");
        JsonObject p = issuePass("visitor", acc, VISITOR_TTL);
        JsonObject v = d.deepCopy();
        v.addProperty("id", newId("v"));
        v.addProperty("applicant", acc);
        v.addProperty("applicantName", str(accounts.get(acc), "nickname"));
        v.addProperty("visitorCode", str(p, "code"));
        v.addProperty("url", base + "qr/" + str(p, "code") + ".html");
        v.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        v.addProperty("expireTime", p.get("expireTime").getAsLong());
        v.addProperty("status", "1");
        p.add("visitor", v);
        visitors.add(0, v);
        return v.deepCopy();
    }

    synchronized JsonObject visitorHistory(String acc, JsonObject d, JsonObject head) {
        List<JsonObject> mine = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject v : visitors)
            if (acc.equals(str(v, "applicant"))) {
                JsonObject c = v.deepCopy();
                if (c.get("expireTime").getAsLong() < now) c.addProperty("status", "0");
                mine.add(c);
            }
        return page(mine, d, head);
    }

    // ---------- files, app version ----------
    synchronized String storeFile(Media.Stored f) {
        String ext = f.name == null || !f.name.matches(".*\\.[A-Za-z0-9]{1,5}") ? "" : f.name.substring(f.name.lastIndexOf('.'));
        String name = newId("f") + ext.toLowerCase();
        files.put(name, f);
        return "/filePath/" + name;
    }

    synchronized Media.Stored file(String name) { return files.get(name); }

    synchronized JsonObject latest(JsonObject d) {
        for (String k : new String[]{"softCode", "platform", "type"})
            if (str(d, k) != null && !str(d, k).equals(str(app, k))) throw fail("暂无版本信息");
        JsonObject o = app.deepCopy();
        o.addProperty("md5", apkMd5);
        o.addProperty("softwareSize", apk.length);
        return o;
    }

    String apkName() { return str(app, "fileName"); }
}
