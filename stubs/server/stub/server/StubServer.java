/*
 * Stand-in for the app's backend, for tests and local runs (not part of the app). One small HTTP server answers for
 * every *.example host the app calls (api.carapp.example, backend.example, server.example, carservice.example and the
 * page hosts). The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests
 * arrive with absolute URIs and are routed on ThinkPHP's "s" parameter: /Jmobile/<Controller>/<action>[/key/value...].
 * Every API reply is HTTP 200 with a JSON envelope: {"status":1,"info":...,"data":...} on success and
 * {"status":0,"info":"<message>","data":null} on failure. State lives in memory, seeded from seed.json beside this
 * file. Other GETs get a placeholder PNG (images), a small zip (.apk), an uploaded file, or a plain HTML page.
 * Run alone: java stub.server.StubServer [port] (default 8099).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private static final int PAGE_SIZE = 10;
    private static final String IMG_BASE = "http://api.carapp.example/Uploads/";
    private static final String ACT_PAGE = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] ORDER_STATUS = {"待付款", "未使用", "已使用", "已评价", "退款中", "已取消"};
    private static final String[] ACT_STATUS = {"", "待审核", "审核失败", "审核通过", "已取消"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private JSONObject version;
    private int nextId = 1000;

    /** A failure the client is told about: status 0 with this message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message); }
    }

    private record Upload(String filename, byte[] bytes) {}

    private interface Row { JSONObject map(JSONObject r) throws JSONException; }

    private StubServer(int port) throws IOException {
        try {
            load();
        } catch (JSONException e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded afresh. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Changes what Version/getVersion serves. */
    public synchronized void setVersion(String versionCode, boolean mustUpdate) {
        try {
            version.put("version_code", versionCode);
            version.put("must_update", mustUpdate ? "1" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How often a news item ("news") or an event ("activities") was shared (calcShareNum); -1 if there is none. */
    public synchronized int shareNumber(String table, String id) {
        JSONObject r = find(table, "id", id);
        return r == null ? -1 : r.optInt("share_number");
    }

    /** Marks an unpaid coupon order paid, as Alipay's notify would. Returns false if no unpaid order has that pid. */
    public synchronized boolean markPaid(String pid) {
        JSONObject o = find("wash_orders", "order_number", pid);
        if (o == null || o.optInt("status") != 0) return false;
        try {
            o.put("status", 1);
            o.put("buy_time", now());
            if (o.optString("coupon_code").isEmpty()) o.put("coupon_code", String.format("6028%08d", nextId++));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Marks an unused coupon order used, as the store's scan of its code would. */
    public synchronized boolean markUsed(String orderNumber) {
        JSONObject o = find("wash_orders", "order_number", orderNumber);
        if (o == null || o.optInt("status") != 1) return false;
        try {
            o.put("status", 2);
            o.put("use_time", now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Review of a published event: approved (status 3) or rejected (status 2). */
    public synchronized boolean reviewActivity(int activityId, boolean approve) {
        JSONObject a = find("activities", "id", String.valueOf(activityId));
        if (a == null || !"1".equals(a.optString("status"))) return false;
        try {
            a.put("status", approve ? "3" : "2");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Signs a user up for an event, as the event's web page does; returns the message, throws on refusal. */
    public synchronized String join(int activityId, String clientId) {
        try {
            return joinActivity(String.valueOf(activityId), clientId);
        } catch (Fail e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("StubServer listening on 127.0.0.1:" + s.port()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed and tables

    private void load() throws IOException, JSONException {
        String text;
        // seed.json is read from the classpath first; only when it is not found there is a file
        // read, from the stub.seed system property or else the default relative path, which
        // resolves against the working directory.
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/stub/server/seed.json")));
        }
        JSONObject seed = new JSONObject(text);
        version = seed.getJSONObject("version");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = seed.optJSONArray(k);
            if (a == null) continue;
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) rows.add(a.getJSONObject(i));
            db.put(k, rows);
        }
    }

    private List<JSONObject> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject r : t(table)) if (r.optString(key).equals(value)) return r;
        return null;
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : t(table)) if (f.test(r)) out.add(r);
        return out;
    }

    private static JSONObject need(JSONObject o, String message) {
        if (o == null) throw new Fail(message);
        return o;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("create_time")).reversed());
        return rows;
    }

    // ---------------------------------------------------------------- small helpers

    private static String str(JSONObject p, String key) {
        Object v = p == null ? null : p.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    /** A new object holding src's keys as strings ("" when absent). */
    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, str(src, k));
        return o;
    }

    private static JSONArray paged(List<JSONObject> rows, JSONObject p, Row m) throws JSONException {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(str(p, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) a.put(m.map(rows.get(i)));
        return a;
    }

    private static JSONArray all(List<JSONObject> rows, Row m) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(m.map(r));
        return a;
    }

    private static JSONObject ok(String info, Object data) throws JSONException {
        JSONObject o = obj("status", 1, "info", info);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject fail(String info) {
        try {
            return obj("status", 0, "info", info, "data", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String img(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? (name == null ? "" : name) : IMG_BASE + name;
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() { return String.valueOf(nextId++); }

    private String saveUpload(Upload u) {
        String name = u.filename().toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/Uploads/up/" + nextId++ + ext;
        uploads.put(path, u.bytes());
        return "http://api.carapp.example" + path;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            byte[] body = ex.getRequestBody().readAllBytes();
            String s = query(uri.getRawQuery(), "s");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            boolean get = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
            if (s != null && s.startsWith("/Jmobile/")) {
                String[] seg = s.substring("/Jmobile/".length()).split("/", 3);
                String key = seg[0] + "/" + (seg.length > 1 ? seg[1] : "");
                JSONObject p = new JSONObject();
                Map<String, Upload> files = new LinkedHashMap<>();
                parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, p, files);
                // the path after the action is read as key/value pairs, each with a non-empty value
                Matcher pair = PATH_PAIR.matcher(seg.length > 2 ? seg[2] : "");
                while (pair.find()) if (!p.has(pair.group(1))) p.put(pair.group(1), pair.group(2));
                JSONObject reply;
                synchronized (this) {
                    try {
                        reply = api(key, p, files);
                    } catch (Fail f) {
                        reply = fail(f.getMessage());
                    }
                    if (reply == null && get) {
                        send(ex, "text/html; charset=utf-8", page(key, p).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                if (reply == null) reply = fail("接口不存在：" + key);
                send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] up;
                synchronized (this) { up = uploads.get(path); }
                String low = path.toLowerCase();
                // A stored upload is labelled image/png only when its path ends in .png. Every
                // other upload is labelled image/jpeg, whatever bytes it holds.
                if (up != null) send(ex, low.endsWith(".png") ? "image/png" : "image/jpeg", up);
                else if (low.endsWith(".apk")) send(ex, "application/vnd.android.package-archive", apk());
                else if (low.matches(".*\\.(png|jpe?g|gif|bmp|webp)") || low.startsWith("/uploads/")) {
                    // Any other image path, and anything under /uploads/ that was never uploaded,
                    // gets a generated PNG whose colour comes from the path's hashCode. The same
                    // path always gives the same picture, but never the content the name points
                    // to.
                    send(ex, "image/png", png(path.hashCode()));
                } else {
                    send(ex, "text/html; charset=utf-8", html(uri.getHost() + path, "<p>" + esc(String.valueOf(uri)) + "</p>")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8",
                    fail("服务器内部错误：" + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // Every reply this stub sends, failures included, has HTTP status 200. For a HEAD request
        // or an empty body the length is passed as -1, which HttpExchange takes to mean no
        // response body.
        ex.sendResponseHeaders(200, head || b.length == 0 ? -1 : b.length);
        if (head) return;
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String kv : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** JSON body, multipart/form-data (text parts into p, file parts into files) or a urlencoded form. */
    private static void parseBody(String type, byte[] body, JSONObject p, Map<String, Upload> files) throws JSONException {
        String ct = type == null ? "" : type.toLowerCase();
        if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), p, files);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject j = new JSONObject(text);
                for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, j.get(k));
                }
            }
        }
    }

    private static final Pattern PATH_PAIR = Pattern.compile("(\\w+)/([^/]+)");
    private static final Pattern NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, JSONObject p, Map<String, Upload> files)
            throws JSONException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Upload(f.group(1), content));
                else p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routing

    private JSONObject api(String key, JSONObject p, Map<String, Upload> files) throws JSONException {
        switch (key) {
            // users
            case "Common/login": return login(p);
            case "Common/register": return register(p);
            case "UserInfo/forgetPassword": return forgetPassword(p);
            case "UserInfo/updatePassword": return updatePassword(p);
            case "UserInfo/updateUserInfo": return updateUserInfo(p, files);
            case "UserInfo/checkMobileExists":
                need(find("users", "tel", str(p, "tel")), "该手机号未注册");
                return ok("该手机号已注册", null);
            case "UserInfo/checkMobileIsOnly":
                if (str(p, "tel").isEmpty()) throw new Fail("请输入手机号");
                if (find("users", "tel", str(p, "tel")) != null) throw new Fail("该手机号已注册");
                return ok("该手机号可以注册", null);
            case "UserInfo/updateMyPosition": return updateMyPosition(p);
            // plain lists and counters
            case "Common/getCityLists": {
                List<JSONObject> c = new ArrayList<>(t("cities"));
                c.sort(Comparator.comparing((JSONObject r) -> r.optString("first_letter")).thenComparing(r -> r.optString("id")));
                return ok("", all(c, r -> pick(r, "id", "name", "first_letter")));
            }
            case "WashCouponList/getAreaInfo":
                return ok("", all(t("areas"), r -> obj("id", str(r, "id"), "name", str(r, "name"),
                        "list", all(listOf(r.optJSONArray("list")), d -> pick(d, "id", "name")))));
            case "Adv/advLists":
                return ok("", all(t("ads"), r -> obj("id", str(r, "id"), "image", img(str(r, "image")), "title",
                        str(r, "title"), "type", r.optInt("type"), "url", pageUrl("carservice.example", "Adv", r))));
            case "InsureCompany/insureLists": return ok("", all(t("insurers"), r -> pick(r, "name", "tel")));
            case "OneRescure/typeLists":
                return ok("", all(t("rescue_types"), r -> obj("id", str(r, "id"), "image", img(str(r, "image")), "title", str(r, "title"))));
            case "OneRescure/contentLists":
                return ok("", all(where("rescue_contents", r -> str(r, "type_id").equals(str(p, "type_id"))),
                        r -> obj("id", str(r, "id"), "title", str(r, "title"), "url", pageUrl("api.carapp.example", "OneRescure", r))));
            case "Feedback/feedBack": {
                if (str(p, "content").isEmpty()) throw new Fail("请输入反馈内容");
                t("feedback").add(obj("user_id", str(p, "user_id"), "tel", str(p, "tel"), "content", str(p, "content"), "create_time", now()));
                return ok("提交成功，感谢您的反馈", null);
            }
            case "Version/getVersion": return ok("", new JSONObject(version.toString()));
            case "InformationNews/calcShareNum": return share("news", p);
            case "Activity/calcShareNum": return share("activities", p);
            case "MobileErrorLog/submitError": {
                Upload f = files.get("file");
                t("error_logs").add(obj("client_id", str(p, "client_id"), "client_name", str(p, "client_name"),
                        "phone_model", str(p, "phone_model"), "log", f == null ? "" : new String(f.bytes(), StandardCharsets.UTF_8),
                        "create_time", now()));
                return ok("提交成功", null);
            }
            case "UserMessage/messageLists": {
                String uid = str(user(p), "id");
                return ok("", paged(newestFirst(where("messages", r -> str(r, "client_id").equals(uid))), p,
                        r -> pick(r, "id", "content", "create_time", "msg_type")));
            }
            case "Announcement/announcementList":
                return ok("", paged(newestFirst(new ArrayList<>(t("notices"))), p, r -> obj("id", str(r, "id"),
                        "title", str(r, "title"), "create_time", str(r, "create_time"), "url", pageUrl("backend.example", "Announcement", r))));
            case "InformationNews/typeList": return ok("", all(t("news_types"), r -> obj("id", r.optInt("id"), "name", str(r, "name"))));
            case "InformationNews/latestNews":
                return ok("", all(where("news", r -> str(p, "type_id").isEmpty() || str(r, "type_id").equals(str(p, "type_id"))),
                        r -> obj("id", str(r, "id"), "title", str(r, "title"), "introduction", str(r, "introduction"), "image", img(str(r, "image")))));
            // cars
            case "UserCar/myCarLists": return myCarLists(p);
            case "UserCar/addMyCar": return addMyCar(p);
            case "UserCar/delMyCar": {
                JSONObject car = myCar(p);
                t("cars").remove(car);
                return ok("删除成功", null);
            }
            case "UserCar/setMyDefaultCar": {
                makeDefault(myCar(p));
                return ok("设置成功", null);
            }
            case "UserCar/updateMyCarInfo": return updateMyCarInfo(p);
            case "UserCar/showMyCarInfo": return ok("", carInfo(myCar(p)));
            // wash coupons and their orders
            case "WashCouponList/discountCouponList": return couponList(p, "d");
            case "WashCouponList/oneCouponList": return couponList(p, "o");
            case "WashCouponFetch/fetchOneCoupon": return fetch(p, "o");
            case "WashCouponFetch/fetchDiscountCoupon": return fetch(p, "d");
            case "WashCouponFetch/atStoreBuy": return atStoreBuy(p);
            case "WashCouponList/myCouponList": return myCouponList(p);
            case "WashTemporaryOrder/orderLists": {
                String uid = str(user(p), "id");
                return ok("", paged(newestFirst(where("wash_orders", r -> str(r, "client_id").equals(uid) && r.optInt("status") == 0)),
                        p, r -> couponRow(r)));
            }
            case "WashMyCouponDetail/myCouponDetail": return ok("", couponDetail(myOrder(p)));
            case "WashOrder/refundOrder": {
                JSONObject o = myOrder(p);
                if (o.optInt("status") != 1 || !"1".equals(str(o, "pay_way"))) throw new Fail("该订单不能申请退款");
                o.put("status", 4);
                o.put("refund_reason", str(p, "refund_reason"));
                return ok("退款申请已提交", null);
            }
            case "WashOrder/cancleOrder": {
                JSONObject o = myOrder(p);
                if (o.optInt("status") != 0 && !(o.optInt("status") == 1 && "2".equals(str(o, "pay_way")))) {
                    throw new Fail("该订单不能取消");
                }
                o.put("status", 5);
                return ok("订单已取消", null);
            }
            case "WashComment/writeComment": return washComment(p);
            case "WashTemporaryOrder/detail": {
                JSONObject o = unpaid(p), c = coupon(o), s = washStore(c);
                // the unpaid screen shows this as plain text, not HTML
                String text = couponHtml(o, c, s).replace("</p><p>", "\n").replaceAll("</?p>", "");
                return ok("", obj("store_name", str(s, "name"), "store_address", str(s, "address"), "coupon_content", text,
                        "total_price", price(o), "use_redbag_num", o.optString("use_redbag_num", "0"), "create_time", str(o, "create_time")));
            }
            case "WashTemporaryOrder/checkSubmitAgain": {
                JSONObject o = unpaid(p);
                return ok("", obj("pid", str(o, "order_number"), "coupon_type", "o".equals(str(coupon(o), "kind")) ? "2" : "1",
                        "total_price", price(o)));
            }
            // maintenance
            case "MaintenanceList/storeList":
                return ok("", paged(where("stores", r -> str(p, "type_id").isEmpty() || str(r, "type_id").equals(str(p, "type_id"))), p,
                        r -> obj("name", str(r, "name"), "introduction", str(r, "introduction"), "image", img(str(r, "image")),
                                "store_token", str(r, "store_token"))));
            case "MaintenanceList/getAllCategory": return ok("", all(t("store_types"), r -> pick(r, "id", "name")));
            case "MaintenanceDetail/detail": return maintenanceDetail(p);
            case "MaintenanceOrder/createNewOrder": return createNewOrder(p);
            case "MaintenanceOrder/myOrderList": {
                String uid = str(user(p), "id");
                return ok("", paged(newestFirst(where("maint_orders", r -> str(r, "client_id").equals(uid))), p,
                        r -> pick(r, "order_number", "car_brand_name", "car_series_name", "car_model_name", "total_price", "create_time",
                                "contract_date", "status", "maintenance_type_name", "store_image", "store_name")));
            }
            case "MaintenanceOrder/orderDetail": {
                String uid = str(user(p), "id");
                JSONObject o = need(find("maint_orders", "order_number", str(p, "order_id")), "订单不存在");
                if (!str(o, "client_id").equals(uid)) throw new Fail("订单不存在");
                return ok("", pick(o, "store_name", "store_tel", "store_address", "store_longitude", "store_latitude", "store_image",
                        "working_hours_total_price", "working_hours_total_time", "fittings_total_price", "total_price", "create_time",
                        "contract_date", "status", "type_name", "project_list_name", "fittings_list_name"));
            }
            // events
            case "Activity/carActivityLists":
                return ok("", paged(newestFirst(where("activities", r -> "3".equals(str(r, "status")) && !official(r))), p, this::activityRow));
            case "Activity/ownActivityLists":
                return ok("", paged(newestFirst(where("activities", r -> "3".equals(str(r, "status")) && official(r))), p, this::activityRow));
            case "Activity/myPublishActivity": {
                String uid = str(user(p), "id");
                return ok("", paged(newestFirst(where("activities", r -> str(r, "client_id").equals(uid))), p, this::activityRow));
            }
            case "Activity/myPartakeActivity": {
                String uid = str(user(p), "id");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject s : where("signups", r -> str(r, "client_id").equals(uid))) {
                    JSONObject a = find("activities", "id", str(s, "activity_id"));
                    if (a != null) mine.add(a);
                }
                return ok("", paged(newestFirst(mine), p, this::activityRow));
            }
            case "Activity/typeList": return ok("", all(t("activity_types"), r -> obj("id", r.optInt("id"), "name", str(r, "name"))));
            case "Activity/publishActivity": return publishActivity(p, files);
            case "Activity/updateMyPublishActivity": return updateActivity(p, files);
            case "Activity/myPublishActiviyDetail": return ok("", activityDetail(myActivity(p)));
            case "Activity/myPartakeActivityDetail": {
                String uid = str(user(p), "id");
                JSONObject a = need(find("activities", "id", str(p, "id")), "活动不存在");
                need(signup(str(a, "id"), uid), "您未报名该活动");
                return ok("", activityDetail(a));
            }
            case "Activity/delMyActivity": {
                JSONObject a = myActivity(p);
                if (!"1".equals(str(a, "status")) && !"2".equals(str(a, "status"))) throw new Fail("该活动不能删除");
                t("activities").remove(a);
                t("signups").removeIf(r -> str(r, "activity_id").equals(str(a, "id")));
                t("comments").removeIf(r -> str(r, "activity_id").equals(str(a, "id")));
                return ok("删除成功", null);
            }
            case "Activity/cancleMyActivity": {
                JSONObject a = myActivity(p);
                if (!"3".equals(str(a, "status"))) throw new Fail("该活动不能取消");
                a.put("status", "4");
                return ok("活动已取消", null);
            }
            case "Activity/cancleMyPartakeActivity": {
                String uid = str(user(p), "id");
                t("signups").remove(need(signup(str(p, "id"), uid), "您未报名该活动"));
                return ok("已取消报名", null);
            }
            case "Activity/showMyAcivitityPartakeInfo": {
                JSONObject a = myActivity(p);
                return ok("", paged(where("signups", r -> str(r, "activity_id").equals(str(a, "id"))), p, r -> {
                    JSONObject u = find("users", "id", str(r, "client_id"));
                    return obj("name", displayName(u), "tel", str(u, "tel"));
                }));
            }
            case "Activity/commentLists": {
                need(find("activities", "id", str(p, "activity_id")), "活动不存在");
                return ok("", paged(newestFirst(where("comments", r -> str(r, "activity_id").equals(str(p, "activity_id")))), p, r -> {
                    JSONObject u = find("users", "id", str(r, "client_id"));
                    return obj("content", str(r, "content"), "client_name", displayName(u), "create_time", str(r, "create_time"),
                            "client_image", img(str(u, "image")));
                }));
            }
            case "Activity/writeComment": {
                JSONObject u = user(p);
                JSONObject a = need(find("activities", "id", str(p, "activity_id")), "活动不存在");
                if (str(p, "content").isEmpty()) throw new Fail("请输入评论内容");
                t("comments").add(obj("activity_id", a.optInt("id"), "client_id", str(u, "id"), "pid", str(p, "pid"),
                        "content", str(p, "content"), "create_time", now()));
                return ok("评论成功", null);
            }
            case "Activity/showPartakePeoplePosition": return partakePositions(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private JSONObject userOpt(JSONObject p) {
        String id = str(p, "client_id");
        return id.isEmpty() ? null : find("users", "id", id);
    }

    private JSONObject user(JSONObject p) {
        return need(userOpt(p), "请先登录");
    }

    private static String displayName(JSONObject u) {
        if (u == null) return "";
        return str(u, "real_name").isEmpty() ? str(u, "username") : str(u, "real_name");
    }

    private JSONObject login(JSONObject p) throws JSONException {
        String name = str(p, "username");
        if (name.isEmpty()) throw new Fail("请输入用户名");
        JSONObject u = find("users", "username", name);
        if (u == null) u = find("users", "tel", name);
        if (u == null) throw new Fail("用户不存在");
        if (!str(u, "password").equalsIgnoreCase(str(p, "password"))) throw new Fail("密码错误");
        JSONObject car = defaultCar(str(u, "id"));
        JSONObject[] names = carNames(car);
        return ok("登录成功", obj("client_id", str(u, "id"), "username", str(u, "username"), "real_name", str(u, "real_name"),
                "tel", str(u, "tel"), "sex", str(u, "sex"), "age", str(u, "age"), "image", img(str(u, "image")),
                "default_car_id", str(car, "id"), "default_car_logo", car == null ? "" : img(str(names[0], "logo")),
                "default_car_plate", str(car, "plate"), "default_car_model_name", str(names[2], "name"),
                "default_car_series_name", str(names[1], "name"), "relation_wash_client_id", str(u, "relation_wash_client_id")));
    }

    private JSONObject register(JSONObject p) throws JSONException {
        String name = str(p, "username"), pwd = str(p, "password"), tel = str(p, "tel");
        if (name.isEmpty()) throw new Fail("请输入用户名");
        if (pwd.length() < 6) throw new Fail("密码不能少于6位");
        if (find("users", "username", name) != null) throw new Fail("用户名已存在");
        if (!tel.isEmpty() && find("users", "tel", tel) != null) throw new Fail("该手机号已注册");
        String id = newId();
        t("users").add(obj("id", id, "username", name, "password", md5(pwd), "tel", tel, "real_name", str(p, "real_name"),
                "sex", "", "age", "", "image", "", "relation_wash_client_id", "5" + id));
        return ok("注册成功", null);
    }

    private JSONObject forgetPassword(JSONObject p) throws JSONException {
        JSONObject u = need(find("users", "tel", str(p, "tel")), "该手机号未注册");
        if (!str(p, "username").isEmpty() && !str(p, "username").equals(str(u, "username"))) throw new Fail("用户名与手机号不匹配");
        if (str(p, "new_password").isEmpty() || !str(p, "new_password").equals(str(p, "new_confirm_password"))) {
            throw new Fail("两次输入的密码不一致");
        }
        u.put("password", str(p, "new_password").toLowerCase());
        return ok("密码重置成功", null);
    }

    private JSONObject updatePassword(JSONObject p) throws JSONException {
        JSONObject u = user(p);
        if (!str(u, "password").equalsIgnoreCase(str(p, "old_password"))) throw new Fail("原密码错误");
        if (str(p, "new_password").isEmpty()) throw new Fail("请输入新密码");
        u.put("password", str(p, "new_password").toLowerCase());
        return ok("修改密码成功", null);
    }

    private JSONObject updateUserInfo(JSONObject p, Map<String, Upload> files) throws JSONException {
        JSONObject u = user(p);
        String tel = str(p, "tel");
        JSONObject other = tel.isEmpty() ? null : find("users", "tel", tel);
        if (other != null && other != u) throw new Fail("该手机号已被其他用户使用");
        if (p.has("realname")) u.put("real_name", str(p, "realname"));
        if (p.has("tel")) u.put("tel", tel);
        if (p.has("sex")) u.put("sex", str(p, "sex"));
        if (p.has("age")) u.put("age", str(p, "age"));
        Upload f = files.get("file1");
        if (f != null && f.bytes().length > 0) u.put("image", saveUpload(f));
        return ok("修改成功", obj("image", img(str(u, "image"))));
    }

    private JSONObject updateMyPosition(JSONObject p) throws JSONException {
        JSONObject u = user(p);
        double lng = p.optDouble("longitude", 0), lat = p.optDouble("latitude", 0);
        // A missing or non-numeric coordinate falls back to 0 through optDouble. Only when both
        // end up 0 are the stored coordinates removed, and partakePositions then leaves that user
        // out because it has no longitude.
        if (lng == 0 && lat == 0) {
            u.remove("longitude");
            u.remove("latitude");
            return ok("已停止共享位置", null);
        }
        u.put("longitude", String.valueOf(lng));
        u.put("latitude", String.valueOf(lat));
        return ok("位置已更新", null);
    }

    // ---------------------------------------------------------------- cars

    private JSONObject defaultCar(String uid) {
        for (JSONObject c : t("cars")) if (str(c, "client_id").equals(uid) && c.optInt("is_default") == 1) return c;
        return null;
    }

    /** brand, series and model rows of a car (entries null when unknown). */
    private JSONObject[] carNames(JSONObject car) {
        if (car == null) return new JSONObject[3];
        return new JSONObject[] {find("car_brands", "id", str(car, "car_brand_id")),
                find("car_series", "id", str(car, "car_series_id")), find("car_models", "id", str(car, "car_model_id"))};
    }

    private JSONObject myCar(JSONObject p) {
        String uid = str(user(p), "id");
        JSONObject car = find("cars", "id", str(p, "id"));
        if (car == null || !str(car, "client_id").equals(uid)) throw new Fail("车辆不存在");
        return car;
    }

    private void makeDefault(JSONObject car) throws JSONException {
        for (JSONObject c : t("cars")) if (str(c, "client_id").equals(str(car, "client_id"))) c.put("is_default", c == car ? 1 : 0);
    }

    /** Checks the brand/series/model ids against the car dictionary and stores them on the car. */
    private void setModel(JSONObject car, JSONObject p) throws JSONException {
        JSONObject m = find("car_models", "id", str(p, "car_model_id"));
        JSONObject s = m == null ? null : find("car_series", "id", str(m, "series_id"));
        if (s == null || !str(s, "id").equals(str(p, "car_series_id")) || !str(s, "brand_id").equals(str(p, "car_brand_id"))) {
            throw new Fail("车型信息有误");
        }
        car.put("car_brand_id", str(s, "brand_id"));
        car.put("car_series_id", str(s, "id"));
        car.put("car_model_id", str(m, "id"));
    }

    private JSONObject myCarLists(JSONObject p) throws JSONException {
        String uid = str(user(p), "id");
        return ok("", all(where("cars", r -> str(r, "client_id").equals(uid)), c -> {
            JSONObject[] n = carNames(c);
            return obj("id", str(c, "id"), "plate", str(c, "plate"), "car_brand_image", img(str(n[0], "logo")),
                    "car_brand_name", str(n[0], "name"), "car_series_name", str(n[1], "name"), "car_model_name", str(n[2], "name"),
                    "is_default", c.optInt("is_default"));
        }));
    }

    private JSONObject addMyCar(JSONObject p) throws JSONException {
        JSONObject u = user(p);
        JSONObject car = obj("id", newId(), "client_id", str(u, "id"), "frame_number", "", "engine_number", "",
                "user_name", str(u, "real_name"), "plate", "", "buy_date", "", "mileage", "0.00", "is_default", 0);
        setModel(car, p);
        t("cars").add(car);
        if (p.optInt("is_default") == 1) makeDefault(car);
        return ok("添加成功", null);
    }

    private JSONObject updateMyCarInfo(JSONObject p) throws JSONException {
        JSONObject car = myCar(p);
        if (p.has("car_model_id")) setModel(car, p);
        for (String k : new String[] {"frame_number", "engine_number", "user_name", "plate", "buy_date"}) {
            if (p.has(k)) car.put(k, str(p, k));
        }
        if (!str(car, "buy_date").isEmpty() && !str(car, "buy_date").matches("\\d+")) throw new Fail("购车日期格式不正确");
        if (p.has("mileage")) {
            try {
                car.put("mileage", String.format("%.2f", str(p, "mileage").isEmpty() ? 0 : Double.parseDouble(str(p, "mileage"))));
            } catch (NumberFormatException e) {
                throw new Fail("行驶里程格式不正确");
            }
        }
        if (p.optInt("is_default") == 1) makeDefault(car);
        else if (p.has("is_default")) car.put("is_default", 0);
        return ok("修改成功", null);
    }

    private JSONObject carInfo(JSONObject c) throws JSONException {
        JSONObject[] n = carNames(c);
        JSONObject o = pick(c, "id", "car_brand_id", "car_series_id", "car_model_id", "frame_number", "engine_number",
                "user_name", "plate", "buy_date", "mileage");
        o.put("car_brand_name", str(n[0], "name"));
        o.put("car_series_name", str(n[1], "name"));
        o.put("car_model_name", str(n[2], "name"));
        o.put("is_default", c.optInt("is_default"));
        return o;
    }

    // ---------------------------------------------------------------- wash coupons

    private JSONObject coupon(JSONObject order) { return find("coupons", "id", str(order, "coupon_id")); }

    private JSONObject washStore(JSONObject coupon) { return coupon == null ? null : find("wash_stores", "id", str(coupon, "store_id")); }

    /**
     * A total_price stored on the order takes precedence. An order without one shows its coupon's
     * discount_price, or an empty string when the coupon row no longer exists.
     */
    private String price(JSONObject o) { return o.optString("total_price", str(coupon(o), "discount_price")); }

    /**
     * In this stub a coupon is always valid for a fixed 90 days from the order's create_time. A
     * missing or unparsable create_time makes the parse throw, so the end date comes back empty.
     */
    private static String endDate(JSONObject o) {
        try {
            return LocalDateTime.parse(str(o, "create_time"), TIME).plusDays(90).toLocalDate().toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String couponHtml(JSONObject o, JSONObject c, JSONObject s) {
        return "<p>" + esc(str(c, "title")) + "：" + esc(str(c, "summary")) + "</p><p>适用门店：" + esc(str(s, "name")) + "（"
                + esc(str(s, "address")) + "）</p><p>有效期至：" + endDate(o) + "</p>";
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject couponList(JSONObject p, String kind) throws JSONException {
        double lng = p.optDouble("longitude", 0), lat = p.optDouble("latitude", 0);
        boolean fix = lng != 0 || lat != 0;
        String area = str(p, "areaname"), sort = str(p, "sort_type");
        Map<JSONObject, Double> dist = new HashMap<>();
        List<JSONObject> rows = where("coupons", c -> {
            JSONObject s = washStore(c);
            return kind.equals(str(c, "kind")) && (area.isEmpty() || area.equals(str(s, "area")) || area.equals(str(s, "district")));
        });
        for (JSONObject c : rows) {
            JSONObject s = washStore(c);
            // Without a position every distance is 0.0. Because List.sort is stable, sort_type 1
            // then leaves the coupons in table order.
            dist.put(c, fix ? distanceKm(lat, lng, s.optDouble("latitude", 0), s.optDouble("longitude", 0)) : 0.0);
        }
        Comparator<JSONObject> byDist = Comparator.comparing(dist::get);
        switch (sort) {
            case "1": rows.sort(byDist); break;
            case "2": rows.sort(Comparator.comparing((JSONObject c) -> c.optDouble("discount_price", 0))); break;
            case "3": rows.sort(Comparator.comparing((JSONObject c) -> -c.optDouble("average_num", 0))); break;
            case "4": rows.sort(Comparator.comparing((JSONObject c) -> -c.optDouble("comment_total", 0))); break;
            default: break;
        }
        return ok("", paged(rows, p, c -> {
            JSONObject o = pick(c, "id", "title", "summary", "normal_price", "discount_price", "comment_total", "average_num");
            o.put("image", img(str(c, "image")));
            o.put("distance", fix ? String.format("%.1f", dist.get(c)) : "");
            return o;
        }));
    }

    private JSONObject newOrder(JSONObject u, JSONObject c, String payWay, int status) throws JSONException {
        JSONObject o = obj("order_number", "W" + LocalDateTime.now().format(DAY) + String.format("%04d", nextId++),
                "client_id", str(u, "id"), "coupon_id", str(c, "id"), "pay_way", payWay, "status", status, "create_time", now(),
                "total_price", str(c, "discount_price"), "use_redbag_num", "0",
                "coupon_code", status == 0 ? "" : String.format("6028%08d", nextId++));
        t("wash_orders").add(o);
        return o;
    }

    /** fetchOneCoupon / fetchDiscountCoupon: an unpaid order whose pid (order number) goes back in info. */
    private JSONObject fetch(JSONObject p, String kind) throws JSONException {
        JSONObject u = user(p);
        JSONObject c = need(find("coupons", "id", str(p, "coupon_id")), "优惠券不存在");
        if (!kind.equals(str(c, "kind"))) throw new Fail("优惠券类型不符");
        if ("o".equals(kind)) {
            for (JSONObject o : where("wash_orders", r -> str(r, "client_id").equals(str(u, "id")) && str(r, "coupon_id").equals(str(c, "id")))) {
                if (o.optInt("status") == 0) return ok(str(o, "order_number"), null);
                if (o.optInt("status") <= 3) throw new Fail("每位用户限购一张");
            }
        }
        return ok(str(newOrder(u, c, "1", 0), "order_number"), null);
    }

    private JSONObject atStoreBuy(JSONObject p) throws JSONException {
        JSONObject u = user(p);
        JSONObject c = need(find("coupons", "id", str(p, "coupon_id")), "优惠券不存在");
        newOrder(u, c, "2", 1);
        return ok("下单成功，请到店付款使用", null);
    }

    private JSONObject myOrder(JSONObject p) {
        String uid = str(user(p), "id");
        JSONObject o = find("wash_orders", "order_number", str(p, "order_id"));
        if (o == null || !str(o, "client_id").equals(uid)) throw new Fail("订单不存在");
        return o;
    }

    private JSONObject unpaid(JSONObject p) {
        JSONObject o = myOrder(p);
        if (o.optInt("status") != 0) throw new Fail("该订单已支付或已取消");
        return o;
    }

    private JSONObject couponRow(JSONObject o) throws JSONException {
        JSONObject c = coupon(o);
        int st = o.optInt("status");
        return obj("title", str(c, "title"), "order_number", str(o, "order_number"), "summary", str(c, "summary"),
                "image", img(str(c, "image")), "status", st, "final_price", price(o), "status_text", ORDER_STATUS[st]);
    }

    private JSONObject myCouponList(JSONObject p) throws JSONException {
        String uid = str(user(p), "id");
        boolean used = "2".equals(str(p, "show_type"));
        return ok("", paged(newestFirst(where("wash_orders", r -> str(r, "client_id").equals(uid)
                && (used ? r.optInt("status") == 2 || r.optInt("status") == 3 : r.optInt("status") == 1))), p, this::couponRow));
    }

    private JSONObject couponDetail(JSONObject o) throws JSONException {
        JSONObject c = coupon(o), s = washStore(c);
        int st = o.optInt("status");
        String code = str(o, "coupon_code");
        JSONObject u = st == 3 ? find("users", "id", str(o, "client_id")) : null;
        // coupon_code_url points under IMG_BASE. This server answers that /Uploads/ path with a
        // generated placeholder PNG, so the image does not encode the code.
        return obj("coupon_code", code, "coupon_code_url", code.isEmpty() ? "" : IMG_BASE + "qrcode/" + code + ".png",
                "store_address", str(s, "address"), "store_latitude", str(s, "latitude"), "store_longitude", str(s, "longitude"),
                "coupon_content", couponHtml(o, c, s), "buy_time", o.optString("buy_time", str(o, "create_time")),
                "coupon_end_time", endDate(o), "pay_way", str(o, "pay_way"),
                "payway_type", "2".equals(str(o, "pay_way")) ? "到店付款" : "支付宝", "total_price", price(o),
                "store_name", str(s, "name"), "store_tel", str(s, "tel"), "status", st, "status_text", ORDER_STATUS[st],
                "use_time", str(o, "use_time"), "comment_content", str(o, "comment_content"),
                "comment_create_time", str(o, "comment_create_time"), "comment_score", str(o, "comment_score"),
                "comment_username", displayName(u), "comment_user_image", u == null ? "" : img(str(u, "image")));
    }

    private JSONObject washComment(JSONObject p) throws JSONException {
        JSONObject o = myOrder(p);
        if (o.optInt("status") != 2) throw new Fail(o.optInt("status") == 3 ? "该订单已评价" : "该订单不能评价");
        if (str(p, "comment_content").isEmpty()) throw new Fail("请输入评价内容");
        double score;
        try {
            score = Double.parseDouble(str(p, "score_num"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score <= 0 || score > 5) throw new Fail("请选择评分");
        o.put("status", 3);
        o.put("comment_content", str(p, "comment_content"));
        o.put("comment_score", String.format("%.1f", score));
        o.put("comment_create_time", now());
        JSONObject c = coupon(o);
        if (c != null) {
            int n = c.optInt("comment_total");
            c.put("average_num", String.format("%.1f", (c.optDouble("average_num", 0) * n + score) / (n + 1)));
            c.put("comment_total", String.valueOf(n + 1));
        }
        return ok("评价成功", null);
    }

    // ---------------------------------------------------------------- maintenance

    private JSONObject maintenanceDetail(JSONObject p) throws JSONException {
        JSONObject s = need(find("stores", "store_token", str(p, "store_token")), "门店不存在");
        JSONObject u = userOpt(p);
        JSONObject car = u == null ? null : defaultCar(str(u, "id"));
        JSONObject[] n = carNames(car);
        JSONArray brands = s.optJSONArray("brand_ids");
        // Support is decided by searching the brand_ids array's JSON text for the quoted brand id,
        // so only ids stored there as strings can match. No default car, no brand_ids array, or an
        // empty array all count as supported.
        boolean support = car == null || brands == null || brands.length() == 0 || brands.toString().contains("\"" + str(car, "car_brand_id") + "\"");
        JSONObject head = pick(s, "name", "introduction", "address", "latitude", "longitude");
        head.put("image", img(str(s, "image")));
        head.put("is_support", support ? 1 : 0);
        head.put("car_brand_name", str(n[0], "name"));
        head.put("car_series_name", str(n[1], "name"));
        head.put("car_model_name", str(n[2], "name"));
        head.put("service_car_id", str(car, "id"));
        // The second element is the whole packages table, deep-copied through its JSON text. The
        // store_token picks the header only, so every store gets the same package list.
        return ok("", new JSONArray().put(head).put(new JSONArray(new JSONArray(t("packages")).toString())));
    }

    private static List<JSONObject> listOf(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject byId(JSONArray a, String id) {
        for (JSONObject o : listOf(a)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private JSONObject createNewOrder(JSONObject p) throws JSONException {
        JSONObject u = user(p);
        JSONObject s = need(find("stores", "store_token", str(p, "store_token")), "门店不存在");
        if (str(p, "client_name").isEmpty() || str(p, "client_tel").isEmpty()) throw new Fail("请填写联系人和联系电话");
        if (str(p, "contract_date").isEmpty()) throw new Fail("请选择预约时间");
        JSONObject car = find("cars", "id", str(p, "service_car_id"));
        if (car == null || !str(car, "client_id").equals(str(u, "id"))) throw new Fail("请先设置默认车辆");
        JSONObject pkg = need(find("packages", "id", str(p, "category_id")), "请选择保养套餐");
        JSONArray list = p.optJSONArray("project_list");
        if (list == null && p.opt("project_list") instanceof String) list = new JSONArray(str(p, "project_list"));
        if (list == null || list.length() == 0) throw new Fail("请选择服务项目");
        double work = 0, hours = 0, parts = 0;
        List<String> projects = new ArrayList<>(), fittings = new ArrayList<>();
        for (JSONObject item : listOf(list)) {
            JSONObject pr = need(byId(pkg.optJSONArray("project_info"), str(item, "id")), "服务项目不存在");
            projects.add(str(pr, "name"));
            work += pr.optDouble("working_hours_price", 0);
            hours += pr.optDouble("working_hours_time", 0);
            if (item.optBoolean("is_own") || str(item, "fitting_id").isEmpty()) continue;
            JSONObject f = need(byId(pr.optJSONArray("fitting_list"), str(item, "fitting_id")), "配件不存在");
            fittings.add(str(f, "name") + " x" + str(f, "num"));
            parts += f.optDouble("price", 0) * f.optInt("num", 1);
        }
        JSONObject[] n = carNames(car);
        t("maint_orders").add(obj("order_number", "M" + LocalDateTime.now().format(DAY) + String.format("%04d", nextId++),
                "client_id", str(u, "id"), "client_name", str(p, "client_name"), "client_tel", str(p, "client_tel"),
                "remark_info", str(p, "remark_info"), "store_token", str(s, "store_token"), "store_name", str(s, "name"),
                "store_tel", str(s, "tel"), "store_address", str(s, "address"), "store_longitude", str(s, "longitude"),
                "store_latitude", str(s, "latitude"), "store_image", img(str(s, "image")), "car_brand_name", str(n[0], "name"),
                "car_series_name", str(n[1], "name"), "car_model_name", str(n[2], "name"),
                "working_hours_total_price", String.format("%.2f", work), "working_hours_total_time", String.format("%.1f", hours),
                "fittings_total_price", String.format("%.2f", parts), "total_price", String.format("%.2f", work + parts),
                "create_time", now(), "contract_date", str(p, "contract_date"), "status", "待服务",
                "type_name", str(pkg, "name"), "maintenance_type_name", str(pkg, "name"),
                "project_list_name", String.join("、", projects), "fittings_list_name", String.join("、", fittings)));
        return ok("预约成功，请按时到店", null);
    }

    // ---------------------------------------------------------------- events

    private static boolean official(JSONObject a) { return "0".equals(str(a, "client_id")); }

    private JSONObject signup(String activityId, String uid) {
        for (JSONObject s : t("signups")) if (str(s, "activity_id").equals(activityId) && str(s, "client_id").equals(uid)) return s;
        return null;
    }

    private JSONObject myActivity(JSONObject p) {
        String uid = str(user(p), "id");
        JSONObject a = find("activities", "id", str(p, "id"));
        if (a == null || !str(a, "client_id").equals(uid)) throw new Fail("活动不存在");
        return a;
    }

    private String partakeNum(JSONObject a) {
        return String.valueOf(where("signups", r -> str(r, "activity_id").equals(str(a, "id"))).size());
    }

    private String launchMan(JSONObject a) {
        return official(a) ? str(a, "launch_man") : displayName(find("users", "id", str(a, "client_id")));
    }

    private JSONObject activityRow(JSONObject a) throws JSONException {
        JSONObject o = pick(a, "title", "address", "max_man_number", "min_man_number", "activity_start_date",
                "registration_end_date", "create_time", "status");
        JSONArray imgs = a.optJSONArray("image");
        o.put("id", a.optInt("id"));
        o.put("image", imgs == null || imgs.length() == 0 ? "" : img(imgs.optString(0)));
        o.put("launch_man", launchMan(a));
        o.put("partake_num", partakeNum(a));
        return o;
    }

    private JSONObject activityDetail(JSONObject a) throws JSONException {
        JSONObject o = pick(a, "title", "registration_end_date", "activity_start_date", "activity_end_date", "max_man_number",
                "min_man_number", "address", "latitude", "longitude", "description", "share_number", "see_number", "create_time", "status");
        JSONArray imgs = new JSONArray();
        JSONArray src = a.optJSONArray("image");
        for (int i = 0; src != null && i < src.length(); i++) imgs.put(img(src.optString(i)));
        JSONObject type = find("activity_types", "id", str(a, "type_id"));
        int st = a.optInt("status");
        o.put("id", a.optInt("id"));
        // activity_url ends in /client_id/ with no value. PATH_PAIR skips a pair without a value,
        // so unless a value is appended the page is built as for a visitor who is not logged in.
        o.put("activity_url", ACT_PAGE + (official(a) ? "ownDetail" : "carDetail") + "/id/" + str(a, "id") + "/client_id/");
        o.put("type_name", str(type, "name"));
        o.put("partake_num", partakeNum(a));
        o.put("status_text", st > 0 && st < ACT_STATUS.length ? ACT_STATUS[st] : "");
        o.put("image", imgs);
        o.put("comment_num", String.valueOf(where("comments", r -> str(r, "activity_id").equals(str(a, "id"))).size()));
        o.put("launch_man", launchMan(a));
        o.put("tel", official(a) ? str(a, "tel") : str(find("users", "id", str(a, "client_id")), "tel"));
        return o;
    }

    /** Fills an event from the request fields present; activity_type_id may be a type id or (as the app sends) a name. */
    private void fillActivity(JSONObject a, JSONObject p, Map<String, Upload> files) throws JSONException {
        for (String k : new String[] {"title", "registration_end_date", "activity_start_date", "activity_end_date",
                "max_man_number", "min_man_number", "address", "latitude", "longitude", "description", "city_id"}) {
            if (p.has(k)) a.put(k, str(p, k));
        }
        if (p.has("activity_type_id")) {
            String type = str(p, "activity_type_id");
            JSONObject ty = find("activity_types", "id", type);
            if (ty == null) ty = find("activity_types", "name", type);
            a.put("type_id", ty == null ? 0 : ty.optInt("id"));
        }
        JSONArray imgs = new JSONArray();
        for (Map.Entry<String, Upload> f : files.entrySet()) {
            if (f.getKey().matches("file\\d+") && f.getValue().bytes().length > 0) imgs.put(saveUpload(f.getValue()));
        }
        if (imgs.length() > 0 || !a.has("image")) a.put("image", imgs);
        if (str(a, "title").isEmpty()) throw new Fail("请输入活动标题");
        if (str(a, "address").isEmpty()) throw new Fail("请输入活动地点");
        if (str(a, "activity_start_date").isEmpty()) throw new Fail("请选择活动开始时间");
        try {
            if (Integer.parseInt(str(a, "min_man_number")) > Integer.parseInt(str(a, "max_man_number"))) {
                throw new Fail("最少人数不能大于最多人数");
            }
        } catch (NumberFormatException e) {
            throw new Fail("请填写正确的人数");
        }
    }

    private JSONObject publishActivity(JSONObject p, Map<String, Upload> files) throws JSONException {
        JSONObject u = user(p);
        JSONObject a = obj("id", nextId++, "client_id", str(u, "id"), "share_number", "0", "see_number", "0",
                "create_time", now(), "status", "1");
        fillActivity(a, p, files);
        t("activities").add(a);
        return ok("发布成功，请等待审核", null);
    }

    private JSONObject updateActivity(JSONObject p, Map<String, Upload> files) throws JSONException {
        JSONObject a = myActivity(p);
        if (!"1".equals(str(a, "status")) && !"2".equals(str(a, "status"))) throw new Fail("该活动不能修改");
        JSONObject copy = new JSONObject(a.toString());
        fillActivity(copy, p, files);
        for (Iterator<String> it = copy.keys(); it.hasNext(); ) {
            String k = it.next();
            a.put(k, copy.get(k));
        }
        a.put("status", "1");
        return ok("修改成功，请等待审核", null);
    }

    private String joinActivity(String id, String uid) throws JSONException {
        JSONObject u = need(find("users", "id", uid), "请先登录");
        JSONObject a = need(find("activities", "id", id), "活动不存在");
        if (!"3".equals(str(a, "status"))) throw new Fail("该活动不能报名");
        if (str(a, "client_id").equals(uid)) throw new Fail("不能报名自己发布的活动");
        if (signup(id, uid) != null) throw new Fail("您已报名该活动");
        // An event without a max_man_number has no cap, because optInt then falls back to
        // Integer.MAX_VALUE. A cap of 0 refuses every signup, since the count of zero signups
        // already reaches it.
        if (Integer.parseInt(partakeNum(a)) >= a.optInt("max_man_number", Integer.MAX_VALUE)) throw new Fail("报名人数已满");
        t("signups").add(obj("activity_id", a.optInt("id"), "client_id", str(u, "id"), "create_time", now()));
        return "报名成功";
    }

    private JSONObject share(String table, JSONObject p) throws JSONException {
        JSONObject r = find(table, "id", str(p, "id"));
        if (r != null) r.put("share_number", String.valueOf(r.optInt("share_number") + 1));
        return ok("分享成功", null);
    }

    private JSONObject partakePositions(JSONObject p) throws JSONException {
        String uid = str(user(p), "id");
        JSONObject a = need(find("activities", "id", str(p, "activity_id")), "活动不存在");
        List<JSONObject> people = new ArrayList<>();
        JSONObject pub = find("users", "id", str(a, "client_id"));
        if (pub != null) people.add(pub);
        for (JSONObject s : where("signups", r -> str(r, "activity_id").equals(str(a, "id")))) {
            JSONObject u = find("users", "id", str(s, "client_id"));
            if (u != null) people.add(u);
        }
        people.removeIf(u -> str(u, "id").equals(uid) || !u.has("longitude"));
        return ok("", all(people, u -> obj("name", displayName(u), "tel", str(u, "tel"), "image", img(str(u, "image")),
                "longitude", u.optDouble("longitude", 0), "latitude", u.optDouble("latitude", 0))));
    }

    // ---------------------------------------------------------------- pages and placeholder files

    private static final Map<String, String> PAGE_TABLES = Map.of("Adv", "ads", "OneRescure", "rescue_contents",
            "Announcement", "notices", "InformationNews", "news");

    private static String pageUrl(String host, String controller, JSONObject row) {
        return "http://" + host + "/app/index.php?s=/Jmobile/" + controller + "/detail/id/" + str(row, "id");
    }

    /** The pages the WebView opens: events and coupons get their data and the jstojava calls; others a plain page. */
    private String page(String key, JSONObject p) throws JSONException {
        String controller = key.substring(0, key.indexOf('/')), cid = str(p, "client_id");
        if (key.equals("ActivityDetail/join")) {
            String msg;
            try {
                msg = joinActivity(str(p, "id"), cid);
            } catch (Fail f) {
                msg = f.getMessage();
            }
            return html("活动报名", "<p>" + esc(msg) + "</p><button onclick=\"jstojava.finishActivity('" + esc(msg) + "')\">返回</button>");
        }
        if (controller.equals("ActivityDetail")) {
            JSONObject a = find("activities", "id", str(p, "id"));
            if (a == null) return html("活动不存在", "");
            a.put("see_number", String.valueOf(a.optInt("see_number") + 1));
            String id = str(a, "id");
            String join = cid.isEmpty() ? "<button onclick=\"jstojava.toLogin()\">登录后报名</button>"
                    : "<a href=\"" + ACT_PAGE + "join/id/" + id + "/client_id/" + esc(cid) + "\">我要报名</a>";
            return html(str(a, "title"), "<p>" + esc(str(a, "description")) + "</p><p>地点：" + esc(str(a, "address"))
                    + "</p><p>时间：" + esc(str(a, "activity_start_date")) + " 至 " + esc(str(a, "activity_end_date"))
                    + "</p><p>已报名：" + partakeNum(a) + "/" + esc(str(a, "max_man_number")) + "</p>" + join
                    + " <button onclick=\"jstojava.showComment('" + id + "')\">查看评论</button>"
                    + " <button onclick=\"jstojava.writeComment('" + id + "')\">写评论</button>");
        }
        if (controller.equals("WashCouponDetail")) {
            JSONObject c = find("coupons", "id", str(p, "coupon_id"));
            if (c == null) return html("优惠券不存在", "");
            JSONObject s = washStore(c);
            String title = esc(str(c, "title")).replace("'", "");
            String buy = cid.isEmpty() ? "jstojava.toLogin()" : "o".equals(str(c, "kind"))
                    ? "jstojava.fetchonecoupon('" + str(c, "id") + "','" + str(c, "discount_price") + "','" + title + "')"
                    : "jstojava.fetchcoupon('" + str(c, "id") + "','" + str(c, "discount_price") + "','0','0','" + title + "')";
            return html(str(c, "title"), "<p>" + esc(str(c, "summary")) + "</p><p>￥" + str(c, "discount_price") + " <s>￥"
                    + str(c, "normal_price") + "</s></p><p>" + esc(str(s, "name")) + "：" + esc(str(s, "address"))
                    + "</p><button onclick=\"" + buy + "\">立即购买</button>");
        }
        JSONObject row = PAGE_TABLES.containsKey(controller) ? find(PAGE_TABLES.get(controller), "id", str(p, "id")) : null;
        if (row != null) return html(str(row, "title"), "<p>" + esc(str(row, "content")) + "</p>");
        return html(key, "<p>" + esc(p.toString()) + "</p>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** A valid 16x16 solid-colour PNG; the colour follows the seed so different images look different. */
    static byte[] png(int seed) throws IOException {
        int size = 16, rgb = 0x3070B0 ^ (seed & 0x3F3F3F);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Placeholder download for the update check: a small zip, not an installable package. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("stand-in update package from stub.server.StubServer".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return b.toByteArray();
    }
}
