/*
 * Stand-in for the app's backend API server, which cannot be had. A small HTTP server on loopback
 * with in-memory state seeded from stubs/backend/seed.json: it answers every path that
 * app.network.VideoApi posts to with the {code, msg, data} envelope, computed from that state and
 * the request, and serves the pictures, video streams and web pages whose URLs it hands out
 * (pictures drawn in memory, one short video made with the machine's ffmpeg on first use).
 * Payment orders stay unpaid unless a test marks one paid (markPaid); verification codes are
 * printed instead of sent by SMS.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The seed data; -Dbackend.seed overrides the path (relative to the project root). */
    public static final String SEED = System.getProperty("backend.seed", "stubs/backend/seed.json");
    private static final String[] PROFILE_FIELDS = {"home_img", "avatar", "username", "intro", "sex", "age", "province", "city", "qq", "vx", "zfb"};
    private static File video;

    private final HttpServer http;
    private final String base;
    private final JsonObject db;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    interface Api {
        JsonElement call(Req r);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts a server on a free loopback port, seeded afresh. */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed = new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The base URL to point the app at, e.g. http://127.0.0.1:40123. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** A table of the state ("incomes", "users"...), for tests that need more rows than the seed. */
    public synchronized JsonArray table(String name) {
        return array(db, name);
    }

    /** The verification code last sent to a mobile number (the stand-in sends no SMS). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * For tests only (no payment service is rebuilt): marks a pay order paid, and its user a
     * member for the term of the price tile paid (month2 = two months, forever = 100 years):
     * level 1 for months, 2 (year member) for years or lifetime.
     */
    public synchronized void markPaid(String orderId) {
        JsonObject order = find(array(db, "orders"), "id", orderId), me = user(text(order, "uid"));
        order.addProperty("paid", "1");
        Calendar end = Calendar.getInstance();
        String level = vipLevel(me).equals("2") ? "2" : "1"; // a year or lifetime term makes a year member (2)
        try {
            if (vipLevel(me).compareTo("1") >= 0) end.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text(me, "vip_end")));
        } catch (java.text.ParseException ignored) {
            // an unreadable end date counts from today
        }
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("config").getAsJsonObject("price").entrySet()) {
            if (!e.getValue().getAsString().equals(text(order, "price"))) continue;
            String term = e.getKey();
            int n = term.equals("forever") ? 100 : num(term.replaceAll("\\D", ""), 1);
            end.add(term.startsWith("month") ? Calendar.MONTH : Calendar.YEAR, n);
            if (!term.startsWith("month")) level = "2";
            break;
        }
        me.addProperty("vip_end", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()));
        me.addProperty("vip_level", level);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Api api = apis.get(path);
            if (api != null) {
                send(ex, 200, "application/json; charset=utf-8", envelope(api, new Req(form)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/pic/")) {
                send(ex, 200, "image/png", picture(path));
            } else if (path.startsWith("/media/video/") || path.startsWith("/media/live/") || path.startsWith("/you_host/")
                    || path.equals("/stream.php") || path.equals("/stream_2.php")) {
                stream(ex);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path));
            } else if (path.startsWith("/page/") || path.equals("/pay/page")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, form).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String envelope(Api api, Req r) {
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = api.call(r);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
        }
        return reply.toString();
    }

    /** Form or query text; values are URL-decoded where they can be, else taken as they are. */
    private static Map<String, String> parse(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // a stray '%' stays as sent
            }
            out.put(pair.substring(0, eq), value);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A solid picture whose colour follows its name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Every stream is the same 3-second clip, served whole or by a byte range. */
    private static void stream(HttpExchange ex) throws IOException {
        File file = video();
        long length = file.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Long.parseLong(ends[0]);
            if (ends.length > 1 && !ends[1].isEmpty()) to = Math.min(to, Long.parseLong(ends[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private static synchronized File video() throws IOException {
        if (video == null) {
            File file = File.createTempFile("backend-clip", ".mp4");
            file.deleteOnExit();
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                    "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10:duration=3",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath())
                    .redirectErrorStream(true).start();
            readAll(ffmpeg.getInputStream());
            try {
                if (ffmpeg.waitFor() != 0) throw new IOException("ffmpeg failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            video = file;
        }
        return video;
    }

    /** An app package: a zip whose one entry names the file asked for. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(path.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private synchronized String page(String path, Map<String, String> form) {
        if (path.equals("/pay/page")) {
            JsonObject order = find(array(db, "orders"), "id", form.get("order"));
            if (order == null) return "<html><body><p>订单不存在</p></body></html>";
            return "<html><body><h3>订单 " + text(order, "id") + "</h3><p>金额：¥" + text(order, "price")
                    + "</p><p>状态：" + ("1".equals(text(order, "paid")) ? "已支付" : "待支付") + "</p></body></html>";
        }
        return "<html><body><h3>" + path.substring(6) + "</h3></body></html>";
    }

    // ---- requests

    class Req {
        final Map<String, String> form;

        Req(Map<String, String> form) {
            this.form = form;
        }

        String param(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key, String msg) {
            if (param(key).isEmpty()) throw new Fail(1, msg);
            return param(key);
        }

        /** The logged-in user: uid and auth_code must match a login. */
        JsonObject me() {
            JsonObject u = user(param("uid"));
            if (u == null || text(u, "auth_code").isEmpty() || !text(u, "auth_code").equals(param("auth_code"))) throw new Fail(-1, "请先登录");
            return u;
        }

        JsonObject meOrNull() {
            try {
                return me();
            } catch (Fail f) {
                return null;
            }
        }

        /** The user target_uid names, or the caller when it names none. */
        JsonObject target() {
            if (param("target_uid").isEmpty()) return me();
            JsonObject u = user(param("target_uid"));
            if (u == null) throw new Fail(1, "用户不存在");
            return u;
        }

        int page() {
            return Math.max(1, num(param("page"), 1));
        }

        int size() {
            return Math.max(1, num(param("size"), 30));
        }

        /** One page of the items, as {"list": [...]}. */
        JsonObject list(List<JsonElement> items) {
            JsonArray out = new JsonArray();
            for (int i = (page() - 1) * size(); i < items.size() && out.size() < size(); i++) out.add(items.get(i));
            JsonObject o = new JsonObject();
            o.add("list", out);
            return o;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    private void on(String path, Api api) {
        apis.put(path, api);
    }

    // ---- JSON helpers

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (text(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> all(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean has(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static void remove(JsonArray array, String key, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonElement e = array.get(i);
            if ((key == null ? e.getAsString() : text(e.getAsJsonObject(), key)).equals(value)) array.remove(i);
        }
    }

    static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String yuan(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Newest first by the key's text (dates and zero-free ids sort as text of one length). */
    static void newestFirst(List<JsonObject> items, String key) {
        Collections.sort(items, Comparator.comparing((JsonObject o) -> text(o, key).length()).thenComparing(o -> text(o, key)).reversed());
    }

    static JsonArray arr(List<JsonElement> items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(e);
        return out;
    }

    static List<JsonElement> asElements(List<? extends JsonElement> items) {
        return new ArrayList<JsonElement>(items);
    }

    private String pic(String name) {
        return base + "/media/pic/" + name + ".png";
    }

    private JsonObject user(String uid) {
        return find(array(db, "users"), "uid", uid);
    }

    private JsonObject channel(String id) {
        return find(array(db, "channels"), "channel_id", id);
    }

    private JsonObject youVideo(String id) {
        return find(array(db, "you_videos"), "video_id", id);
    }

    private String avatar(JsonObject u) {
        return text(u, "avatar").isEmpty() ? pic("avatar" + text(u, "uid")) : text(u, "avatar");
    }

    private String vipLevel(JsonObject u) {
        return !text(u, "vip_end").isEmpty() && text(u, "vip_end").compareTo(today()) >= 0 ? text(u, "vip_level") : "0";
    }

    // ---- what the screens show

    private JsonObject homeInfo(JsonObject u, JsonObject me) {
        JsonObject o = obj("uid", text(u, "uid"), "avatar", avatar(u), "username", text(u, "username"), "intro", text(u, "intro"),
                "is_online", text(u, "is_online"), "sex", text(u, "sex"), "age", text(u, "age"), "province", text(u, "province"), "city", text(u, "city"),
                "home_img", text(u, "home_img").isEmpty() ? pic("home" + text(u, "uid")) : text(u, "home_img"),
                "qq", text(u, "qq"), "vx", text(u, "vx"), "is_wu_rao", text(u, "is_wu_rao"), "is_free_callme", text(u, "is_free_callme"),
                "video_per_minute", text(u, "video_per_minute"), "voice_per_minute", text(u, "voice_per_minute"),
                "is_follow", me != null && has(array(me, "following"), text(u, "uid")) ? "1" : "0");
        o.add("tags", array(u, "tags"));
        o.addProperty("fans_count", fans(u).size() + "");
        o.addProperty("follow_count", array(u, "following").size() + "");
        o.addProperty("feeds_count", feeds(u, "1").size() + "");
        o.addProperty("private_feeds_count", feeds(u, "0").size() + "");
        return o;
    }

    private List<JsonObject> fans(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject other : all(array(db, "users"))) if (has(array(other, "following"), text(u, "uid"))) out.add(other);
        return out;
    }

    private List<JsonObject> feeds(JsonObject u, String isPublic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : all(array(db, "hot_videos"))) {
            if ((u == null || text(v, "uid").equals(text(u, "uid"))) && text(v, "is_public").equals(isPublic)) out.add(v);
        }
        newestFirst(out, "create_at");
        return out;
    }

    private JsonObject hotItem(JsonObject v, JsonObject me) {
        String id = text(v, "id");
        return obj("id", id, "uid", text(v, "uid"), "title", text(v, "title"), "fire_value", text(v, "fire_value"),
                "pic", text(v, "pic").isEmpty() ? pic("hv" + id) : text(v, "pic"),
                "src", text(v, "src").isEmpty() ? base + "/media/video/hv" + id + ".mp4" : text(v, "src"),
                "is_fav", me != null && has(array(me, "fav"), id) ? "1" : "0", "length", "00:03");
    }

    private List<JsonElement> hotItems(List<JsonObject> videos, JsonObject me) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject v : videos) out.add(hotItem(v, me));
        return out;
    }

    /** A long video as every list shows it (the union of the list beans' fields). */
    private JsonObject youItem(JsonObject v, JsonObject me) {
        String id = text(v, "video_id");
        JsonObject c = channel(text(v, "channel_id"));
        return obj("id", id, "video_id", id, "type", "0", "title", text(v, "title"), "length", text(v, "length"), "pic", pic("you" + id),
                "src", base + "/stream.php?video_id=" + id + "&format_id=18", "channel_id", text(v, "channel_id"),
                "channel_name", c != null ? text(c, "channel_name") : text(v, "channel_name"), "publish", text(v, "publish"),
                "view_count", text(v, "view_count"), "play_list_id", "", "play_list_video_count", "",
                "is_fav", me != null && find(array(me, "you_fav"), "video_id", id) != null ? "1" : "0");
    }

    private JsonObject playListItem(JsonObject pl) {
        JsonObject c = channel(text(pl, "channel_id"));
        return obj("id", text(pl, "play_list_id"), "play_list_id", text(pl, "play_list_id"), "title", text(pl, "title"),
                "pic", pic("pl" + text(pl, "play_list_id")), "channel_id", text(pl, "channel_id"), "channel_name", text(c, "channel_name"),
                "play_list_video_count", array(pl, "video_ids").size() + "", "length", "", "publish", "", "view_count", "");
    }

    /** A user's record of a long video (favourite, play, download) as a list row. */
    private List<JsonElement> records(JsonObject u, String key, JsonObject me) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject rec : all(array(u, key))) {
            JsonObject v = youVideo(text(rec, "video_id"));
            JsonObject item = youItem(v != null ? v : rec, me);
            item.addProperty("time", text(rec, "time"));
            item.addProperty("uid", text(u, "uid"));
            item.addProperty("avatar", avatar(u));
            out.add(item);
        }
        return out;
    }

    /** Puts a long-video record first in the user's list, once. */
    private void record(JsonObject u, String key, Req r) {
        String id = r.need("video_id", "视频不存在");
        remove(array(u, key), "video_id", id);
        first(u, key, obj("video_id", id, "title", r.param("title"), "length", r.param("length"), "channel_id", r.param("channel_id"),
                "channel_name", r.param("channel_name"), "time", now()));
    }

    static void first(JsonObject o, String key, JsonElement e) {
        JsonArray list = new JsonArray();
        list.add(e);
        list.addAll(array(o, key));
        o.add(key, list);
    }

    private JsonObject channelItem(JsonObject c) {
        return obj("channel_id", text(c, "channel_id"), "channel_name", text(c, "channel_name"), "channel_pic", pic("ch" + text(c, "channel_id")));
    }

    private static String sid(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    private JsonObject target(String uid) {
        JsonObject u = user(uid);
        return obj("uid", uid, "username", text(u, "username"), "avatar", avatar(u));
    }

    private BigDecimal sum(List<JsonObject> items, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : items) total = total.add(money(text(o, key)));
        return total;
    }

    private List<JsonObject> mine(String table, String key, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(array(db, table))) if (text(o, key).equals(uid)) out.add(o);
        newestFirst(out, "create_at");
        return out;
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---- the API

    private void routes() {
        JsonObject config = db.getAsJsonObject("config");
        on("/config/get", r -> config);
        on("/config/getDaily", r -> {
            if (!r.param("date").matches("\\d{8}")) throw fail("日期格式错误");
            return config;
        });

        on("/user/register", r -> {
            String name = r.need("username", "用户名和密码不能为空"), password = r.need("password", "用户名和密码不能为空");
            if (find(array(db, "users"), "username", name) != null) throw fail("用户名已存在");
            int uid = 10000;
            for (JsonObject u : all(array(db, "users"))) uid = Math.max(uid, num(text(u, "uid"), 0));
            String id = String.valueOf(uid + 1);
            JsonObject u = obj("uid", id, "username", name, "password", password, "money", "0.00", "vip_level", "0", "vip_end", "",
                    "fire_value", "0", "invite_code", "A" + id, "is_online", "1", "agent_balance", "0.00", "agent_level", "1",
                    "percent_self", "10", "percent_channel", "0", "create_at", now());
            array(db, "users").add(u);
            return session(u);
        });
        on("/user/login", r -> {
            JsonObject u = find(array(db, "users"), "username", r.need("username", "用户名和密码不能为空"));
            if (u == null || !text(u, "password").equals(r.need("password", "用户名和密码不能为空"))) throw fail("用户名或密码错误");
            return session(u);
        });
        on("/user/getInfo", r -> {
            JsonObject u = r.me();
            return obj("uid", text(u, "uid"), "auth_code", text(u, "auth_code"), "username", text(u, "username"), "vip_level", vipLevel(u),
                    "vip_end", text(u, "vip_end"), "cdn_avatar", avatar(u), "money", text(u, "money"), "zfb", text(u, "zfb"),
                    "web_down_url", base + "/page/web");
        });
        on("/user/getHomeInfo", r -> homeInfo(r.target(), r.meOrNull()));
        on("/user/updateHome", r -> {
            JsonObject u = r.me();
            int changed = 0;
            for (String key : PROFILE_FIELDS) {
                if (!r.param(key).isEmpty()) {
                    u.addProperty(key, r.param(key));
                    changed++;
                }
            }
            if (changed == 0) throw fail("没有要修改的资料");
            return new JsonObject();
        });
        on("/follow/add", r -> {
            JsonObject me = r.me(), t = r.target();
            if (t == me) throw fail("不能关注自己");
            if (has(array(me, "following"), text(t, "uid"))) throw fail("已关注");
            array(me, "following").add(text(t, "uid"));
            return new JsonObject();
        });
        on("/follow/cancel", r -> {
            JsonObject me = r.me(), t = r.target();
            if (!has(array(me, "following"), text(t, "uid"))) throw fail("未关注");
            remove(array(me, "following"), null, text(t, "uid"));
            return new JsonObject();
        });
        on("/fans/getList", r -> {
            JsonObject me = r.me();
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject u : fans(me)) out.add(homeInfo(u, me));
            return r.list(out);
        });
        on("/follow/getList", r -> {
            JsonObject me = r.me();
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement uid : array(me, "following")) out.add(homeInfo(user(uid.getAsString()), me));
            return r.list(out);
        });
        on("/user/getShareInfo", r -> {
            JsonObject me = r.me();
            JsonArray notes = array(db, "share_notes");
            return obj("code", text(me, "invite_code"), "note_1", notes.get(0).getAsString(), "note_2", notes.get(1).getAsString(),
                    "url", text(config, "app_down_url") + "?uid=" + text(me, "uid"));
        });
        on("/user/fillInviteCode", r -> {
            JsonObject me = r.me();
            JsonObject inviter = find(array(db, "users"), "invite_code", r.need("code", "请输入邀请码"));
            if (inviter == null) throw fail("邀请码不存在");
            if (inviter == me) throw fail("不能填写自己的邀请码");
            if (!text(me, "from_uid").isEmpty()) throw fail("已填写过邀请码");
            me.addProperty("from_uid", text(inviter, "uid"));
            inviter.addProperty("agent_balance", yuan(money(text(inviter, "agent_balance")).add(money(text(config, "invite_money")))));
            return new JsonObject();
        });
        on("/user/getFireValue", r -> obj("fire_value", text(r.me(), "fire_value"), "note", text(db, "fire_note")));

        on("/pay/createOrder", r -> {
            JsonObject me = r.me();
            String price = r.need("price", "请选择价格");
            boolean listed = false;
            for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("price").entrySet()) listed |= e.getValue().getAsString().equals(price);
            if (!listed) throw fail("价格错误");
            String id = String.valueOf(array(db, "orders").size() + 1);
            array(db, "orders").add(obj("id", id, "uid", text(me, "uid"), "price", price, "pay_way", r.param("pay_way"), "type", r.param("type"), "paid", "0"));
            return obj("url", base + "/pay/page?order=" + id);
        });

        on("/prize/getList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : all(array(db, "prizes"))) list.add(obj("id", text(p, "id"), "name", text(p, "name")));
            JsonObject o = data("list", list);
            o.addProperty("note", text(db, "prize_note"));
            return o;
        });
        on("/prize/draw", r -> {
            JsonObject me = r.me();
            int fire = num(text(me, "fire_value"), 0), cost = num(text(db, "prize_cost"), 10);
            if (fire < cost) throw fail("火力值不足");
            me.addProperty("fire_value", String.valueOf(fire - cost));
            int total = 0;
            for (JsonObject p : all(array(db, "prizes"))) total += num(text(p, "weight"), 0);
            int pick = random.nextInt(total);
            JsonObject won = null;
            for (JsonObject p : all(array(db, "prizes"))) {
                pick -= num(text(p, "weight"), 0);
                if (won == null && pick < 0) won = p;
            }
            if (!"0".equals(text(won, "id"))) array(me, "prizes").add(obj("name", text(won, "name"), "create_at", now()));
            return obj("prize_id", text(won, "id"));
        });
        on("/prize/getMyList", r -> {
            List<JsonObject> prizes = all(array(r.me(), "prizes"));
            newestFirst(prizes, "create_at");
            return r.list(asElements(prizes));
        });

        on("/task/getList", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject t : all(array(db, "tasks"))) {
                if (text(t, "name").contains(r.param("keyword")) || text(t, "intro").contains(r.param("keyword"))) {
                    JsonObject item = t.deepCopy();
                    item.addProperty("pic", pic("task" + text(t, "id")));
                    out.add(item);
                }
            }
            return r.list(out);
        });
        on("/gift/getStatistics", r -> {
            List<JsonObject> gifts = mine("gifts", "to_uid", text(r.me(), "uid")), today = new ArrayList<>();
            for (JsonObject g : gifts) if (text(g, "create_at").startsWith(today())) today.add(g);
            return obj("total", yuan(sum(gifts, "money")), "today", yuan(sum(today, "money")));
        });
        on("/gift/getList", r -> r.list(asElements(mine("gifts", "to_uid", text(r.me(), "uid")))));

        // short videos
        on("/hot_video/getList", r -> r.list(hotItems(feeds(null, "1"), r.meOrNull())));
        on("/hot_video/getRandList", r -> {
            List<JsonObject> videos = feeds(null, "1");
            Collections.shuffle(videos, new Random((r.param("uid") + today()).hashCode()));
            return r.list(hotItems(videos, r.meOrNull()));
        });
        on("/fav/getList", r -> {
            JsonObject me = r.me();
            List<JsonObject> videos = new ArrayList<>();
            for (JsonElement id : array(me, "fav")) {
                JsonObject v = find(array(db, "hot_videos"), "id", id.getAsString());
                if (v != null) videos.add(0, v);
            }
            return r.list(hotItems(videos, me));
        });
        on("/feeds/getPublicList", r -> r.list(hotItems(feeds(r.target(), "1"), r.meOrNull())));
        on("/feeds/getPrivateList", r -> {
            JsonObject me = r.me();
            if (r.target() != me) throw fail("无权查看");
            return r.list(hotItems(feeds(me, "0"), me));
        });
        on("/feeds/add", r -> {
            JsonObject me = r.me();
            String src = r.need("src", "视频地址为空"), pic = r.need("pic", "封面为空");
            int id = 0;
            for (JsonObject v : all(array(db, "hot_videos"))) id = Math.max(id, num(text(v, "id"), 0));
            array(db, "hot_videos").add(obj("id", String.valueOf(id + 1), "uid", text(me, "uid"), "title", "", "pic", pic, "src", src,
                    "is_public", "0".equals(r.param("is_public")) ? "0" : "1", "fire_value", "0", "create_at", now()));
            return new JsonObject();
        });
        on("/index_video/getList", r -> {
            List<JsonElement> out = new ArrayList<>();
            int last = num(r.param("last_id"), Integer.MAX_VALUE);
            for (JsonElement e : hotItems(feeds(null, "1"), null)) {
                if (num(text(e.getAsJsonObject(), "id"), 0) < last && out.size() < r.size()) out.add(e);
            }
            return data("list", arr(out));
        });
        on("/index_video/getRandList", r -> {
            List<JsonElement> videos = hotItems(feeds(null, "1"), null);
            Collections.shuffle(videos, random);
            return data("list", arr(videos.subList(0, Math.min(r.size(), videos.size()))));
        });
        on("/banner/getList", r -> {
            JsonArray list = new JsonArray();
            int i = 0;
            for (JsonObject b : all(array(db, "banners"))) list.add(obj("pic", pic("banner" + i++), "text", text(b, "text"), "url", base + "/page/" + text(b, "page")));
            return data("huan_deng_list", list);
        });
        on("/live/getList", r -> {
            List<JsonElement> out = new ArrayList<>();
            int i = 0;
            for (JsonObject l : all(array(db, "lives"))) out.add(obj("pic", pic("live" + i), "text", text(l, "text"), "url", base + "/media/live/" + i++ + ".mp4"));
            return r.list(out);
        });
        on("/dynamic/getList", r -> {
            List<JsonObject> posts = all(array(db, "dynamics"));
            newestFirst(posts, "create_at");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject d : posts) {
                JsonObject item = homeInfo(user(text(d, "uid")), null);
                item.addProperty("msg", text(d, "msg"));
                item.addProperty("msg_type", text(d, "msg_type"));
                item.addProperty("create_at", text(d, "create_at"));
                out.add(item);
            }
            return r.list(out);
        });

        // messages
        on("/session/getList", r -> {
            String uid = text(r.me(), "uid");
            Map<String, JsonObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            List<JsonObject> messages = all(array(db, "messages"));
            newestFirst(messages, "mid");
            for (JsonObject m : messages) {
                boolean toMe = text(m, "to_uid").equals(uid);
                if (!toMe && !text(m, "from_uid").equals(uid)) continue;
                String other = toMe ? text(m, "from_uid") : text(m, "to_uid");
                if (!last.containsKey(other)) last.put(other, m);
                if (toMe && "0".equals(text(m, "read"))) unread.put(other, unread.containsKey(other) ? unread.get(other) + 1 : 1);
            }
            List<JsonElement> out = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : last.entrySet()) {
                if (!text(user(e.getKey()), "username").contains(r.param("keyword"))) continue;
                JsonObject m = e.getValue();
                JsonObject item = obj("sid", sid(uid, e.getKey()), "unread_count", String.valueOf(unread.containsKey(e.getKey()) ? unread.get(e.getKey()) : 0),
                        "new_msg", "text".equals(text(m, "type")) ? text(m, "content") : "[" + text(m, "type") + "]", "time", text(m, "time"));
                item.add("target", target(e.getKey()));
                out.add(item);
            }
            return r.list(out);
        });
        on("/message/getList", r -> {
            // a chat opened outside any session (a user's page, customer service) has no history yet
            if (r.param("sid").isEmpty()) return r.list(new ArrayList<>());
            String uid = text(r.me(), "uid"), sid = r.need("sid", "会话不存在");
            if (!sid.startsWith(uid + "_") && !sid.endsWith("_" + uid)) throw fail("无权查看该会话");
            int before = num(r.param("last_mid"), Integer.MAX_VALUE);
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject m : all(array(db, "messages"))) {
                if (sid(text(m, "from_uid"), text(m, "to_uid")).equals(sid) && num(text(m, "mid"), 0) < before) messages.add(m);
            }
            newestFirst(messages, "mid");
            messages = messages.subList(0, Math.min(r.size(), messages.size()));
            Collections.reverse(messages);
            JsonArray list = new JsonArray();
            for (JsonObject m : messages) {
                if (text(m, "to_uid").equals(uid)) m.addProperty("read", "1");
                list.add(obj("mid", text(m, "mid"), "from_uid", text(m, "from_uid"), "to_uid", text(m, "to_uid"), "type", text(m, "type"),
                        "content", text(m, "content"), "time", text(m, "time"), "avatar", avatar(user(text(m, "from_uid")))));
            }
            return data("list", list);
        });
        on("/message/send", r -> {
            JsonObject me = r.me(), t = r.target();
            if (t == me) throw fail("不能给自己发消息");
            String content = r.need("content", "消息内容为空");
            String mid = String.valueOf(array(db, "messages").size() + 1);
            array(db, "messages").add(obj("mid", mid, "from_uid", text(me, "uid"), "to_uid", text(t, "uid"), "type", r.param("type").isEmpty() ? "text" : r.param("type"),
                    "content", content, "time", now(), "read", "0"));
            return obj("mid", mid);
        });

        // long videos
        on("/you/getVideoList", r -> {
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject v : all(array(db, "you_videos"))) if (text(v, "category").equals(r.param("type"))) videos.add(v);
            newestFirst(videos, "publish");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject v : videos) out.add(youItem(v, r.meOrNull()));
            return r.list(out);
        });
        on("/you/getList", this::youList);
        on("/you/getDownUrl", r -> {
            String id = r.need("video_id", "视频不存在");
            if (youVideo(id) == null) throw fail("视频不存在");
            return obj("url", base + "/stream_2.php?video_id=" + id + "&format_id=" + r.need("format_id", "格式错误") + "&down=1");
        });
        on("/you/getHostList", r -> data("list", array(db, "hosts")));
        on("/you/collect", r -> {
            JsonObject me = r.me();
            if (youVideo(r.need("video_id", "视频不存在")) == null) throw fail("视频不存在");
            if (find(array(me, "you_fav"), "video_id", r.param("video_id")) != null) throw fail("已收藏");
            record(me, "you_fav", r);
            return new JsonObject();
        });
        on("/you/uncollect", r -> {
            JsonObject me = r.me();
            if (find(array(me, "you_fav"), "video_id", r.param("video_id")) == null) throw fail("未收藏");
            remove(array(me, "you_fav"), "video_id", r.param("video_id"));
            return new JsonObject();
        });
        on("/you/isCollect", r -> obj("is_fav", find(array(r.me(), "you_fav"), "video_id", r.param("video_id")) != null ? "1" : "0"));
        on("/you/getCollectList", r -> r.list(records(r.target(), "you_fav", r.meOrNull())));
        on("/you/addPlay", r -> {
            record(r.me(), "you_play", r);
            return new JsonObject();
        });
        on("/you/addDown", r -> {
            record(r.me(), "you_down", r);
            return new JsonObject();
        });
        on("/you_new_fav", r -> r.list(records(r.me(), "you_fav", r.me())));
        on("/you_new_play", r -> r.list(records(r.me(), "you_play", r.me())));
        on("/you_new_down", r -> r.list(records(r.me(), "you_down", r.me())));
        on("/you_more/getList", r -> r.list(records(r.target(), "you_fav", r.meOrNull())));
        on("/you/getSubList", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement id : array(r.target(), "subs")) out.add(channelItem(channel(id.getAsString())));
            return r.list(out);
        });
        on("/you/getNewSubList", r -> {
            // 最新订阅: the caller's subscriptions, the newest first (like /you_new_fav)
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement id : array(r.me(), "subs")) out.add(0, channelItem(channel(id.getAsString())));
            return r.list(out);
        });
        on("/you/getChannelInfo", r -> {
            JsonObject c = channel(r.need("channel_id", "频道不存在"));
            if (c == null) throw fail("频道不存在");
            return channelItem(c);
        });
        // the play host's formats of a long video, each with the video's channel, length (s) and cover
        on("/you_host/formats", r -> {
            JsonObject v = youVideo(r.need("video_id", "视频不存在"));
            if (v == null) throw fail("视频不存在");
            String[] length = text(v, "length").split(":");
            String seconds = String.valueOf(Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1]));
            JsonObject c = channel(text(v, "channel_id"));
            List<JsonElement> out = new ArrayList<>();
            for (String[] f : new String[][]{{"22", "高清 720P"}, {"18", "标清 360P"}}) {
                out.add(obj("format_id", f[0], "format_note", f[1], "duration", seconds, "thumbnail", pic("you" + text(v, "video_id")),
                        "channel_id", text(v, "channel_id"), "channel_name", text(c, "channel_name")));
            }
            return r.list(out);
        });
        on("/you/subscribe", r -> {
            JsonObject me = r.me();
            if (channel(r.need("channel_id", "频道不存在")) == null) throw fail("频道不存在");
            if (has(array(me, "subs"), r.param("channel_id"))) throw fail("已订阅");
            array(me, "subs").add(r.param("channel_id"));
            return new JsonObject();
        });
        on("/you/unsubscribe", r -> {
            JsonObject me = r.me();
            if (!has(array(me, "subs"), r.param("channel_id"))) throw fail("未订阅");
            remove(array(me, "subs"), null, r.param("channel_id"));
            return new JsonObject();
        });
        on("/you/isSub", r -> obj("is_sub", has(array(r.me(), "subs"), r.param("channel_id")) ? "1" : "0"));
        on("/you/getSearchHints", r -> {
            JsonArray list = new JsonArray();
            String words = r.param("words").toLowerCase(Locale.ROOT);
            for (JsonObject v : all(array(db, "you_videos"))) {
                if (!words.isEmpty() && text(v, "title").toLowerCase(Locale.ROOT).contains(words) && list.size() < 10) list.add(text(v, "title"));
            }
            return data("list", list);
        });
        on("/you/addSearch", r -> {
            JsonObject me = r.me();
            String words = r.need("words", "请输入关键词");
            remove(array(me, "searches"), null, words);
            first(me, "searches", new JsonPrimitive(words));
            return new JsonObject();
        });
        on("/you/getSearchHistory", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement w : array(r.me(), "searches")) out.add(obj("words", w.getAsString()));
            return r.list(out);
        });

        // agent centre and wallet
        on("/agent/getInfo", r -> {
            JsonObject me = r.me();
            return obj("balance", text(me, "agent_balance"), "percent_self", text(me, "percent_self"), "percent_channel", text(me, "percent_channel"),
                    "today_invite_count", String.valueOf(invitees(me, true).size()));
        });
        on("/agent/getTerms", r -> obj("html", text(db, "terms")));
        on("/agent/getExchangeDay", r -> obj("day", money(text(r.me(), "agent_balance"))
                .divide(money(text(db, "vip_day_price")), 0, RoundingMode.DOWN).toPlainString()));
        on("/agent/exchangeVip", r -> {
            JsonObject me = r.me();
            int days = num(r.need("day", "请输入天数"), 0);
            if (days <= 0) throw fail("天数错误");
            BigDecimal cost = money(text(db, "vip_day_price")).multiply(BigDecimal.valueOf(days)), balance = money(text(me, "agent_balance"));
            if (cost.compareTo(balance) > 0) throw fail("余额不足");
            me.addProperty("agent_balance", yuan(balance.subtract(cost)));
            Calendar end = Calendar.getInstance();
            if (vipLevel(me).compareTo("1") >= 0) {
                try {
                    end.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text(me, "vip_end")));
                } catch (java.text.ParseException e) {
                    throw fail("会员日期错误");
                }
            }
            end.add(Calendar.DAY_OF_MONTH, days);
            me.addProperty("vip_end", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()));
            me.addProperty("vip_level", "1");
            return obj("vip_end", text(me, "vip_end"));
        });
        on("/withdraw/apply", r -> {
            JsonObject me = r.me();
            BigDecimal amount = money(r.need("money", "请输入提现金额"));
            if (amount.signum() <= 0) throw fail("金额错误");
            String key = "0".equals(r.param("type")) ? "agent_balance" : "1".equals(r.param("type")) ? "money" : null;
            if (key == null) throw fail("提现类型错误");
            if (text(me, "zfb").isEmpty()) throw fail("请先绑定支付宝");
            if (amount.compareTo(money(text(me, key))) > 0) throw fail("余额不足");
            me.addProperty(key, yuan(money(text(me, key)).subtract(amount)));
            array(db, "withdrawals").add(obj("uid", text(me, "uid"), "zfb", text(me, "zfb"), "money", yuan(amount), "type", r.param("type"), "create_at", now()));
            return new JsonObject();
        });
        on("/withdraw/getList", r -> r.list(asElements(mine("withdrawals", "uid", text(r.me(), "uid")))));
        on("/withdraw/getState", r -> {
            List<JsonObject> list = mine("withdrawals", "uid", text(r.me(), "uid"));
            return obj("money", yuan(sum(list, "money")), "count", String.valueOf(list.size()));
        });
        on("/agent/getIncomeState", r -> {
            List<JsonObject> list = mine("incomes", "uid", text(r.me(), "uid"));
            return obj("all_income", yuan(sum(list, "income")), "all_income_count", String.valueOf(list.size()));
        });
        on("/agent/getIncomeList", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject in : mine("incomes", "uid", text(r.me(), "uid"))) {
                JsonObject payer = user(text(in, "from_uid"));
                out.add(obj("username", text(payer, "username"), "from_username", text(user(text(payer, "from_uid")), "username"),
                        "income", text(in, "income"), "percent", text(in, "percent"), "price", text(in, "price"), "create_at", text(in, "create_at")));
            }
            return r.list(out);
        });
        on("/agent/getInviteState", r -> obj("all_invite_count", String.valueOf(invitees(r.me(), false).size()),
                "today_invite_count", String.valueOf(invitees(r.me(), true).size())));
        on("/agent/getInviteList", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject u : invitees(r.me(), false)) {
                out.add(obj("username", text(u, "username"), "from_username", text(r.me(), "username"), "create_at", text(u, "create_at")));
            }
            return r.list(out);
        });
        on("/agent/getChannelState", r -> obj("level", text(r.me(), "agent_level"), "count", String.valueOf(mine("users", "channel_of", text(r.me(), "uid")).size()),
                "percent_channel", text(r.me(), "percent_channel")));
        on("/agent/getChannelList", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject u : mine("users", "channel_of", text(r.me(), "uid"))) out.add(obj("uid", text(u, "uid"), "username", text(u, "username"), "create_at", text(u, "create_at")));
            return r.list(out);
        });
        on("/sms/send", r -> {
            String mobile = r.param("mobile");
            if (!mobile.matches("1\\d{10}")) throw fail("手机号格式错误");
            r.need("type", "验证码类型错误");
            String code = String.valueOf(1000 + random.nextInt(9000));
            smsCodes.put(mobile, code);
            System.out.println("backend: verification code for " + mobile + " is " + code);
            return new JsonObject();
        });
        on("/agent/addChannel", r -> {
            JsonObject me = r.me();
            String mobile = r.need("mobile", "请输入手机号");
            if (!r.need("code", "请输入验证码").equals(smsCodes.get(mobile))) throw fail("验证码错误");
            if ("3".equals(text(me, "agent_level"))) throw fail("当前等级不能添加渠道");
            JsonObject u = find(array(db, "users"), "mobile", mobile);
            if (u == null) throw fail("该手机号未注册");
            if (u == me) throw fail("不能添加自己");
            if (!text(u, "channel_of").isEmpty()) throw fail("该用户已是渠道");
            u.addProperty("channel_of", text(me, "uid"));
            smsCodes.remove(mobile);
            return new JsonObject();
        });
        on("/report/imgStatus", r -> {
            array(db, "img_reports").add(obj("url", r.param("url"), "statusCode", r.param("statusCode"), "errorMessage", r.param("errorMessage")));
            return new JsonObject();
        });
    }

    private JsonObject session(JsonObject u) {
        u.addProperty("auth_code", UUID.randomUUID().toString().replace("-", ""));
        return obj("uid", text(u, "uid"), "auth_code", text(u, "auth_code"), "username", text(u, "username"));
    }

    private List<JsonObject> invitees(JsonObject me, boolean todayOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : mine("users", "from_uid", text(me, "uid"))) if (!todayOnly || text(u, "create_at").startsWith(today())) out.add(u);
        return out;
    }

    /**
     * A typed list of long videos and play lists, 20 a page: 1 a play list's videos, 2 a
     * channel's play lists and videos, 3 a search by words (sp: CAI.. newest, CAM.. most viewed),
     * 4 videos related to one (same channel first). params carry the next page.
     */
    private JsonElement youList(Req r) {
        JsonObject me = r.meOrNull();
        List<JsonObject> items = new ArrayList<>();
        String id = r.param("id");
        switch (r.param("type")) {
            case "1": {
                JsonObject pl = find(array(db, "play_lists"), "play_list_id", id);
                if (pl == null) throw fail("播放列表不存在");
                for (JsonElement v : array(pl, "video_ids")) items.add(youItem(youVideo(v.getAsString()), me));
                break;
            }
            case "2": {
                if (channel(id) == null) throw fail("频道不存在");
                for (JsonObject pl : all(array(db, "play_lists"))) if (text(pl, "channel_id").equals(id)) items.add(playListItem(pl));
                for (JsonObject v : all(array(db, "you_videos"))) if (text(v, "channel_id").equals(id)) items.add(youItem(v, me));
                break;
            }
            case "3": {
                String words = (r.param("words").isEmpty() ? r.param("id") : r.param("words")).toLowerCase(Locale.ROOT);
                if (words.isEmpty()) throw fail("请输入关键词");
                for (JsonObject pl : all(array(db, "play_lists"))) if (text(pl, "title").toLowerCase(Locale.ROOT).contains(words)) items.add(playListItem(pl));
                List<JsonObject> videos = new ArrayList<>();
                for (JsonObject v : all(array(db, "you_videos"))) if (text(v, "title").toLowerCase(Locale.ROOT).contains(words)) videos.add(v);
                if (r.param("sp").startsWith("CAI")) newestFirst(videos, "publish");
                if (r.param("sp").startsWith("CAM")) newestFirst(videos, "view_count");
                for (JsonObject v : videos) items.add(youItem(v, me));
                break;
            }
            case "4": {
                JsonObject self = youVideo(id);
                if (self == null) throw fail("视频不存在");
                List<JsonObject> others = new ArrayList<>();
                for (JsonObject v : all(array(db, "you_videos"))) {
                    if (v == self) continue;
                    if (text(v, "channel_id").equals(text(self, "channel_id"))) items.add(youItem(v, me)); else others.add(v);
                }
                newestFirst(others, "view_count");
                for (JsonObject v : others) items.add(youItem(v, me));
                break;
            }
            default:
                throw fail("列表类型错误");
        }
        int page = r.page(), size = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < items.size() && list.size() < size; i++) list.add(items.get(i));
        JsonObject o = data("params", obj("id", id, "words", r.param("words"), "sp", r.param("sp"), "page", String.valueOf(page + 1)));
        o.add("video_list", list);
        o.addProperty("is_end", page * size < items.size() ? "0" : "1");
        return o;
    }
}
