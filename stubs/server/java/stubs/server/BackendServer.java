/*
 * Requests reach handle, which looks a route up by exact path in the routes map that the
 * constructor fills. Paths with no route under /get/ or the workstation prefix fall back to
 * serveFile. Each route runs while holding the server's monitor, which is the same lock the public
 * synchronized methods take, so all in-memory maps are touched by one thread at a time. A Fail
 * becomes a status "0" reply, and any other non-null result is written as JSON. A route that
 * returns null has already sent its own reply. Users and every record kind draw ids from the one
 * lastId counter. SMS codes are removed once used and lapse after CODE_MILLIS.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend servers (203.0.113.10 and 203.0.113.15: api/API.java,
 * UPDATE_API.java, FileAPI.java) and its map-grid layer (203.0.113.12:6080, Config.MAP_GRID_URL,
 * see MapGrid). A JDK HttpServer on 127.0.0.1 that keeps users with SMS codes and login tokens,
 * cars, relatives, addresses, opinions, messages and uploaded files in memory, answers the update
 * check from the newest APK in its folder (named like the app's ApkVersion expects,
 * "name-citizen-release-1.3.1-25.apk") and serves it. Replies are RequestResult JSON (status "1"
 * success, "0" failure, message, result; lists as PageResult). Start: main(port, folder), or
 * new BackendServer(0, folder) in a test and port().
 */
public class BackendServer {

    static final String WS = "/publicworkstation/", DCMS = "/dcms/PwasAdmin/";
    static final String GRID = "/arcgis/rest/services/jilin/jilin_community/MapServer/0/query";
    static final Map<String, List<String>> KINDS = Map.of(
            "car", List.of("id", "userId", "licenseNumber", "carModel", "carColor", "buy_time", "parkingSpaceNumber", "picUrl"),
            "relative", List.of("id", "userId", "relativeName", "relativeSex", "relationType", "relationDesc", "certificateType", "certificateCode"),
            "address", List.of("id", "userId", "addressDesc", "province", "city", "area", "street", "residential", "unit", "roomNumber"),
            "opinion", List.of("id", "userId", "opinion", "picUrl", "createTime"),
            "message", List.of("id", "userId", "senderId", "msgContent", "msgStatus", "sendTime"));
    static final Set<String> INTS = Set.of("sex", "auth", "msgStatus");
    static final Pattern APK = Pattern.compile("-([a-zA-Z]+)-([a-zA-Z]+)-(\\d+)\\.(\\d+)\\.(\\d+)-(\\d+)\\.apk$");
    static final long CODE_MILLIS = 5 * 60 * 1000;

    interface Route {
        Object run(Request r) throws IOException;
    }

    /** A refusal: answered as status "0" with this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    record Code(String value, long expires) { }

    private final HttpServer http;
    private final File folder;
    private final MapGrid grid = new MapGrid(BackendServer.class.getResourceAsStream("grid.json"));
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastId;

    public BackendServer(int port, File folder) throws IOException {
        this.folder = folder;
        routes.put(WS + "userManage/regMobileCode.action", this::regMobileCode);
        routes.put(WS + "userManage/userRegister.action", this::register);
        routes.put(WS + "userManage/pwdLogin.action", this::login);
        routes.put(WS + "userManage/updateUserInfo.action", this::updateUser);
        routes.put(WS + "userManage/forgetPassword.action", this::forgetPassword);
        routes.put(WS + "userManage/identifyAuthentication.action", this::identify);
        crud("car", "carManage/insertCar", "carManage/updateCarInfoById", "carManage/deleteCar", "carManage/getCarListByPage");
        crud("relative", "relativesManage/insertRelatives", null, "relativesManage/deleteRelatives", "relativesManage/getRelativesListByPage");
        crud("address", "addrManage/inserAddr", "addrManage/updateAddrById", "addrManage/deleteAddr", "addrManage/getAddrListByPage");
        routes.put(WS + "relativesManage/getRelativesInfoById.action", r -> ok("", find("relative", r.get("id"))));
        routes.put(WS + "opinionManage/insertOpinion.action", this::insertOpinion);
        routes.put(WS + "msgManage/getMsgListByPage.action", this::messages);
        routes.put("/filemanager/filePathServlet", this::filePaths);
        routes.put("/partselection/common/uploadImage.do", this::uploadImage);
        routes.put(DCMS + "mobile-updMbUserPic.action", this::uploadAvatar);
        routes.put(DCMS + "AppAdmin-getDownApkOrWeex.action", this::checkUpdate);
        routes.put(DCMS + "AppAdmin-downApk.action", this::downloadApk);
        routes.put(GRID, r -> grid.query(r.params));
        routes.put("/admin/addMessage", r -> ok("", addMessage(r.get("userId"), r.get("senderId"), r.get("msgContent"))));
        routes.put("/admin/updateUser", r -> ok("", setUser(r.get("id"), r.get("auth"), r.get("roleId"))));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "."));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/ (APKs from " + server.folder.getAbsolutePath() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a message (unread) for a user, as the message list shows it. */
    public synchronized Map<String, Object> addMessage(String userId, String senderId, String content) {
        user(userId);
        Map<String, Object> message = newRecord("message");
        message.put("userId", userId);
        message.put("senderId", senderId);
        message.put("msgContent", content);
        message.put("msgStatus", 1);
        message.put("sendTime", now());
        return message;
    }

    /** Sets a user's auth state (1 verified, 3 under review) and/or roleId; null leaves one as it is. */
    public synchronized Map<String, Object> setUser(String id, String auth, String roleId) {
        Map<String, Object> user = user(id);
        if (auth != null) user.put("auth", Integer.parseInt(auth));
        if (roleId != null) user.put("roleId", roleId);
        return view(user);
    }

    /** The user with this login name (password included), or null. */
    public synchronized Map<String, Object> userByLogin(String loginName) {
        return users.values().stream().filter(u -> u.get("loginName").equals(loginName)).findFirst().orElse(null);
    }

    /** The stored records of one kind: car, relative, address, opinion or message. */
    public synchronized List<Map<String, Object>> records(String kind) {
        return new ArrayList<>(table(kind).values());
    }

    /** An uploaded file's bytes by its path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(normalize(path));
    }

    /** The SMS code last sent to this phone (what its owner reads from the message), or null. */
    public synchronized String smsCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.value();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            Route route = routes.get(r.path);
            if (route == null && (r.path.startsWith("/get/") || r.path.startsWith(WS))) route = this::serveFile;
            if (route == null) {
                r.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            try {
                synchronized (this) {
                    result = route.run(r);
                }
            } catch (Fail f) {
                result = result("0", f.getMessage(), null);
            }
            if (result != null) r.send(200, "application/json;charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- users ----

    private Object regMobileCode(Request r) {
        String phone = required(r, "phoneNumber", "手机号不能为空");
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
        return ok("验证码已发送", code);
    }

    private Object register(Request r) {
        String login = r.get("loginName") != null ? r.get("loginName") : r.get("phoneNumber");
        if (login == null || login.isEmpty()) throw new Fail("手机号不能为空");
        if (userByLogin(login) != null) throw new Fail("该手机号已注册");
        String password = required(r, "password", "密码不能为空");
        useCode(login, r.get("verifyCode"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(++lastId));
        user.put("loginName", login);
        user.put("phoneNumber", r.get("phoneNumber") != null ? r.get("phoneNumber") : login);
        user.put("password", password);
        user.put("sex", 0);
        user.put("auth", 0);
        user.put("roleId", "0");
        user.put("regTime", now());
        users.put((String) user.get("id"), user);
        return ok("注册成功", null);
    }

    private Object login(Request r) {
        Map<String, Object> user = userByLogin(r.get("loginName"));
        if (user == null || !user.get("password").equals(r.get("password"))) throw new Fail("用户名或密码错误");
        user.put("is_login", "1");
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok("登录成功", view(user));
    }

    /** Profile fields of the signed-in user; a password changes only with the SMS code of the user's phone. */
    private Object updateUser(Request r) {
        Map<String, Object> user = r.get("id") != null && !r.get("id").isEmpty() ? signedIn(r, r.get("id")) : userByLogin(r.get("loginName"));
        if (user == null) throw new Fail("用户不存在");
        String password = r.get("password");
        if (password != null && !password.isEmpty()) {
            useCode((String) user.get("phoneNumber"), r.get("verifyCode"));
            user.put("password", password);
        }
        for (String field : List.of("nickname", "birthday", "signature", "headImgUrl")) {
            if (r.get(field) != null) user.put(field, r.get(field));
        }
        int sex = number(r, "sex");
        if (sex > 0) user.put("sex", sex);
        return ok("修改成功", null);
    }

    private Object forgetPassword(Request r) {
        String login = r.get("loginName") != null ? r.get("loginName") : r.get("phoneNumber");
        Map<String, Object> user = userByLogin(login);
        if (user == null) throw new Fail("用户不存在");
        String password = required(r, "password", "密码不能为空");
        useCode((String) user.get("phoneNumber"), r.get("verifyCode"));
        user.put("password", password);
        return ok("修改成功", null);
    }

    /** Takes the identity for review: auth 3 until setUser (admin) marks it 1. */
    private Object identify(Request r) {
        Map<String, Object> user = signedIn(r, r.get("id"));
        String number = required(r, "identitynumber", "身份证号不能为空");
        if (!number.matches("\\d{17}[\\dXx]")) throw new Fail("身份证号格式不正确");
        user.put("identitynumber", number);
        user.put("name", required(r, "name", "姓名不能为空"));
        int sex = number(r, "sex");
        if (sex > 0) user.put("sex", sex);
        user.put("auth", 3);
        return ok("身份认证已提交", null);
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> user = id == null ? null : users.get(id);
        if (user == null) throw new Fail("用户不存在");
        return user;
    }

    private Map<String, Object> signedIn(Request r, String id) {
        Map<String, Object> user = user(id);
        if (user.get("token") == null || !user.get("token").equals(r.get("token"))) throw new Fail("登录已失效，请重新登录");
        return user;
    }

    private void useCode(String phone, String code) {
        Code issued = codes.get(phone);
        if (issued == null || !issued.value().equals(code) || issued.expires() < System.currentTimeMillis()) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone);
    }

    private static Map<String, Object> view(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        return view;
    }

    // ---- cars, relatives, addresses, opinions, messages ----

    private void crud(String kind, String insert, String update, String delete, String list) {
        routes.put(WS + insert + ".action", r -> ok("保存成功", save(kind, r)));
        if (update != null) routes.put(WS + update + ".action", r -> ok("保存成功", copy(r, kind, find(kind, r.get("id")))));
        routes.put(WS + delete + ".action", r -> ok("删除成功", table(kind).remove(find(kind, r.get("id")).get("id"))));
        routes.put(WS + list + ".action", r -> page(kind, r));
    }

    /** Inserts, or updates when the id names a stored record (insertRelatives is sent for both). */
    private Map<String, Object> save(String kind, Request r) {
        String id = r.get("id");
        if (id != null && table(kind).containsKey(id)) return copy(r, kind, table(kind).get(id));
        user(r.get("userId"));
        return copy(r, kind, newRecord(kind));
    }

    private Object insertOpinion(Request r) {
        required(r, "opinion", "请填写反馈意见");
        Map<String, Object> opinion = save("opinion", r);
        opinion.put("createTime", now());
        return ok("提交成功", opinion);
    }

    private Object messages(Request r) {
        signedIn(r, r.get("userId"));
        return page("message", r);
    }

    private Map<String, Object> newRecord(String kind) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", String.valueOf(++lastId));
        table(kind).put((String) record.get("id"), record);
        return record;
    }

    private Map<String, Object> find(String kind, String id) {
        Map<String, Object> record = id == null ? null : table(kind).get(id);
        if (record == null) throw new Fail("记录不存在");
        return record;
    }

    private Map<String, Object> copy(Request r, String kind, Map<String, Object> record) {
        for (String field : KINDS.get(kind)) {
            String value = r.get(field);
            if (value == null || field.equals("id") || field.equals("createTime")) continue;
            if (!INTS.contains(field)) record.put(field, value);
            else if (!value.isEmpty()) record.put(field, number(r, field));
        }
        return record;
    }

    private Map<String, Map<String, Object>> table(String kind) {
        return records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private Object page(String kind, Request r) {
        String userId = r.get("userId");
        List<Map<String, Object>> all = table(kind).values().stream()
                .filter(m -> Objects.equals(m.get("userId"), userId)).toList();
        int size = Math.max(1, number(r, "pageSize")), cur = Math.max(1, number(r, "curPage"));
        int from = Math.min(all.size(), (cur - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", all.subList(from, Math.min(all.size(), from + size)));
        page.put("curPage", cur);
        page.put("pageSize", size);
        page.put("totalCount", all.size());
        page.put("totalPage", (all.size() + size - 1) / size);
        return ok("", page);
    }

    // ---- files ----

    /** num free storage names like "/image/20260101/<uuid>.jpeg", as a JSON array of strings. */
    private Object filePaths(Request r) {
        List<String> paths = new ArrayList<>();
        for (int i = Math.min(100, Math.max(1, number(r, "num"))); i > 0; i--) paths.add(freePath(r.get("type"), r.get("suffix")));
        return paths;
    }

    private Object uploadImage(Request r) {
        Request.Upload upload = r.uploads.get("file");
        if (upload == null) throw new Fail("没有上传文件");
        String path = normalize(required(r, "path", "没有文件路径"));
        files.put(path, upload.data());
        return ok("上传成功", path);
    }

    /** Stores the "file" part under a free name and makes it the user's headImgUrl. */
    private Object uploadAvatar(Request r) {
        Map<String, Object> user = user(r.get("id"));
        Request.Upload upload = r.uploads.get("file");
        if (upload == null) throw new Fail("没有上传文件");
        String name = upload.fileName();
        String path = freePath("image", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpeg");
        files.put(path, upload.data());
        user.put("headImgUrl", path);
        return ok("上传成功", path);
    }

    private Object serveFile(Request r) throws IOException {
        String path = r.path.substring(r.path.startsWith("/get/") ? 4 : WS.length() - 1);
        byte[] data = files.get(normalize(path));
        if (data == null) {
            r.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(path);
            r.send(200, type != null ? type : "application/octet-stream", data);
        }
        return null;
    }

    private String freePath(String type, String suffix) {
        String path;
        do {
            path = "/" + clean(type, "file") + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                    + UUID.randomUUID().toString().replace("-", "") + "." + clean(suffix, "bin");
        } while (files.containsKey(path));
        return path;
    }

    private static String clean(String text, String otherwise) {
        String clean = text == null ? "" : text.replaceAll("[^A-Za-z0-9]", "");
        return clean.isEmpty() ? otherwise : clean;
    }

    private static String normalize(String path) {
        return ("/" + path).replaceAll("/{2,}", "/");
    }

    // ---- update ----

    /** code 1 with apkInfo when the newest APK's version code is above nativeVersion, else code 0. */
    private Object checkUpdate(Request r) {
        File apk = newestApk(r.get("flavor"));
        Map<String, Object> info = new LinkedHashMap<>();
        if (apk != null && versionCode(apk) > number(r, "nativeVersion")) {
            info.put("code", 1);
            info.put("apkInfo", Map.of("fileName", apk.getName()));
            info.put("apkUrl", "http://" + r.host() + DCMS + "AppAdmin-downApk.action?apkType=" + r.get("flavor"));
        } else {
            info.put("code", 0);
        }
        return info;
    }

    private Object downloadApk(Request r) throws IOException {
        File apk = newestApk(r.get("apkType"));
        if (apk == null) {
            r.send(404, "text/plain", "No APK".getBytes(StandardCharsets.UTF_8));
        } else {
            r.send(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()),
                    "Content-Disposition", "attachment; filename=\"" + apk.getName() + "\"");
        }
        return null;
    }

    /** The APK of this flavor (any, if null) with the highest version code in the folder. */
    private File newestApk(String flavor) {
        File newest = null;
        File[] all = folder.listFiles();
        for (File f : all != null ? all : new File[0]) {
            Matcher m = APK.matcher(f.getName());
            if (f.isFile() && m.find() && (flavor == null || flavor.equals(m.group(1)))
                    && (newest == null || versionCode(f) > versionCode(newest))) newest = f;
        }
        return newest;
    }

    private static int versionCode(File apk) {
        Matcher m = APK.matcher(apk.getName());
        return m.find() ? Integer.parseInt(m.group(6)) : 0;
    }

    // ---- helpers ----

    private static Map<String, Object> ok(String message, Object result) {
        return result("1", message, result);
    }

    private static Map<String, Object> result(String status, String message, Object result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("result", result);
        return map;
    }

    private static String required(Request r, String name, String message) {
        String value = r.get(name);
        if (value == null || value.trim().isEmpty()) throw new Fail(message);
        return value;
    }

    private static int number(Request r, String name) {
        String value = r.get(name);
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误: " + name);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
