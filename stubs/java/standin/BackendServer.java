package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's backend servers: the nessau host (/osApp/..., /market/sys/setting,
 * /appInfo/isNeedUpdate), the open proxy (/app/proxy/&lt;interfaceCode&gt;), and the lighthouse
 * host (/lighthouse/charts). One com.sun.net.httpserver server on 127.0.0.1 with in-memory users,
 * SMS codes, sessions, stores, apps, notices, tasks and messages; requests carry their JSON in the
 * form field "param" and answers use the envelope {code, message, success, data} ("0000" = ok).
 * Rules: passwords are checked against the stored MD5, SMS codes are random, one per phone and
 * purpose, valid for 5 minutes and sent at most once a minute (the "SMS" is printed and kept in
 * {@link #lastSmsCode}), a login issues a token that every signed-in call checks (unknown token:
 * 3510020), an account with a second factor answers 4000 with a confirm key that the code login
 * must bring back: the SMS code after a password, the password after an SMS code. A password
 * older than 90 days is refused with 3021 (expired); one with fewer than three kinds of
 * characters is flagged weak (account status NS200101); a disabled account is refused at login
 * and in its status check (3015). The version lookup tells the editions
 * (vendor and domain) an account stands in; cash-register rights go by user, settings by vendor.
 * Also the HTTP-DNS service (/global/props, /resolution/getAddress; gadns asks it over https, on
 * the port of {@link #dnsHost()}), the tracker's batch upload (/), kept as received, and the push
 * server's alias bindings. A vendor switch moves the login to a vendor where the user has a store;
 * tasks and approvals go by user and store.
 */
public final class BackendServer {
    public static final String OK = "0000";
    public static final String TOKEN_LOST = "3510020";
    public static final String ACCOUNT_DISABLED = "3015";
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final long CODE_INTERVAL_MS = 60 * 1000L;
    private static final long PASSWORD_TTL_MS = 90L * 24 * 3600 * 1000;
    /** The newest app version the update check knows. */
    public static final int LATEST_VERSION_CODE = 2008;
    public static final String LATEST_VERSION_NAME = "2.0.8";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> codes = new ConcurrentHashMap<>();
    private final Map<String, User> mfaKeys = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> routes = new ArrayList<>();
    private final Map<Long, Map<String, Object>> venderSettings = new HashMap<>();
    private final Map<String, SmsCode> captchas = new ConcurrentHashMap<>();
    private volatile String lastCaptchaKey;
    private final List<Map<String, Object>> stores = new ArrayList<>();
    private final List<Map<String, Object>> modules = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    /** Uploaded pictures by their path under /file/img/. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** The face platform's files: the person id by vendor and outside user id. */
    private final Map<String, String> personnel = new ConcurrentHashMap<>();
    /** The headers of the last request to each path. */
    private final Map<String, com.sun.net.httpserver.Headers> lastHeaders = new ConcurrentHashMap<>();
    /** The deploy-config service's environment groups (the app's environment switch lists them). */
    private final Map<String, List<Map<String, String>>> envGroups = new LinkedHashMap<>();
    private final java.util.Set<String> downServices = ConcurrentHashMap.newKeySet();
    /** The vendors by id (the vender service's base info). */
    private final Map<Long, String> venders = new HashMap<>();
    /** Tasks and approval groups, each for one user in one store (keys userId and storeId). */
    private final List<Map<String, Object>> tasks = new ArrayList<>();
    private final List<Map<String, Object>> approvals = new ArrayList<>();
    /** The tracker's uploads as received, each a batch of records. */
    private final List<com.google.gson.JsonArray> trackBatches = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The push server's bindings: client id to the alias (user id) it is bound to. */
    private final Map<String, String> pushAliases = new ConcurrentHashMap<>();
    /** The HTTP-DNS service's own listener: gadns asks it over https (DSOkHttp). */
    private com.sun.net.httpserver.HttpsServer dns;

    static final class User {
        long userId;
        String loginNo;
        String phone;
        String name;
        String passwordMd5;
        boolean secondFactor;
        boolean weakPassword;
        boolean disabled;
        boolean learnWhitelist;
        long venderId = 1;
        long[] storeIds;
        String avatar = "";
        /** The user's HRS account (avatar changes go through it); null: none. */
        String hrsUserId;
        String companyId;
        int failures;
        long passwordSetAt = System.currentTimeMillis();
        int cashierWork;
    }

    static final class SmsCode {
        String code;
        long sentAt;
    }

    private BackendServer(HttpServer server) {
        this.server = server;
        addUser(10001, "zhangsan", "13800138000", "张三", "Abc@1234", false, 101, 102, 201);
        users.get("zhangsan").hrsUserId = "880001";
        users.get("zhangsan").companyId = "1";
        addUser(10002, "lisi", "13900139000", "李四", "Abc@1234", true, 101);
        addUser(10003, "wangwu", "13700137000", "王五", "Abc@1234", false, 101);
        addRoute("wangwu", 20003, 2, "海外商家", "cn.retail.example");
        addUser(10004, "zhaoliu", "13600136000", "赵六", "Abc@1234", false, 101);
        users.get("zhaoliu").passwordSetAt -= PASSWORD_TTL_MS + 24 * 3600 * 1000L;
        addUser(10005, "sunqi", "13500135000", "孙七", "abc12345", false, 101);
        users.get("zhangsan").cashierWork = 1;
        venderSetting(1, "false");
        venders.put(1L, "演示商家");
        venders.put(3L, "优选商家");
        addStore(101, "一号店", 1);
        addStore(102, "二号店", 1);
        addStore(201, "优选一店", 3);
        addTask(10001, 101, "巡店任务", 1, "T1");
        addTask(10001, 101, "陈列任务", 2, "T2");
        addTask(10001, 102, "收货任务", 1, "T3");
        addTask(10002, 101, "盘点任务", 1, "T4");
        addApproval(10001, 101, "A1", "补货申请", 1, "紧急", 1);
        addApproval(10001, 102, "A2", "调价申请", 2, "普通", 2);
        // The all-apps list: menu sections (type 1) and the apps under them (parentId).
        addModule(100, 1, 0, "", "门店作业", "", 101, 102);
        addModule(1, "sss_cashier", "收银", "rn://cashier/cashier.jsbundle/CashierHome", 101, 102);
        addModule(2, "sss_inventory", "盘点", "rn://inventory/inventory.jsbundle/InventoryHome", 101);
        addModule(3, "sss_order", "订货", "rn://order/order.jsbundle/OrderHome", 102);
        addModule(4, "sss_report", "报表", "app://OSSearchEntryPage", 101, 102);
        addModule(5, "sss_scm_studio", "SCM Studio", "hn://scmstudio/index.html", 101);
        // An H5 app opened in its own container, whose title bar shows the store and switches it.
        addModule(6, "sss_store_board", "门店看板", baseUrl() + "/h5/board.html?dmOSPageConfig="
                + java.net.URLEncoder.encode("{\"openContainer\":true,\"titleBar\":{\"title\":{\"text\":\"门店看板\"},\"changeType\":2}}", StandardCharsets.UTF_8).replace("+", "%20"), 101);
        addNotice("门店盘点通知", "本周六闭店盘点", 102);
        addNotice("系统升级", "今晚系统升级", 102);
        addNotice("内部活动", "员工活动报名", 103);
        // Messages open in the app through their actionUrl in their store; one only on the PC (pcUrl).
        addMessage(1, "任务提醒", "请完成今日巡店任务", 10001, "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage?taskId=T1", "", 101);
        addMessage(2, "审批通过", "您的补货申请已通过", 10001, "", "/approval/A1", 101);
        addMessage(3, "任务提醒", "请完成今日陈列任务", 10002, "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage?taskId=T2", "", 101);
        addMessage(4, "巡店报告", "三号店巡店报告待确认", 10001, "rn://TaskPlatform/TaskPlatform.jsbundle/Home", "", 103);
        addMessage(5, "门店消息", "二号店到货提醒", 10001, "rn://messageCenter/messageCenter.jsbundle/MessageDetail?msgId=5", "", 102);
        addEnv("trade", "t1", "交易测试1");
        addEnv("trade", "t2", "交易测试2");
        addEnv("store", "s1", "门店测试1");
        server.createContext("/", this::handle);
        pos.install(server);
        apm.install(server);
    }

    /** The POS sub-app's server, on the same port. */
    public final PosBackend pos = new PosBackend();

    /** The APM log server (the log kit's valve, strategy and uploads), on the same port. */
    public final ApmBackend apm = new ApmBackend();

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    /** Starts a server on 127.0.0.1 on the given port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http);
        http.start();
        return backend;
    }

    public static final String KEY_PASSWORD = "standin";

    /**
     * The stand-in's TLS key with its self-signed certificate for 127.0.0.1 (PKCS12, password
     * {@link #KEY_PASSWORD}), made by the JDK's keytool once per JVM; a client trusts it as its
     * server's certificate.
     */
    public static synchronized java.io.File keyStore() throws IOException {
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid() + ".p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD, "-alias", "standin",
                    "-keyalg", "RSA", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").redirectErrorStream(true).start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8));
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            file.deleteOnExit();
        }
        return file;
    }

    /** A TLS context with the stand-in's key, from the JVM's TLS provider of the moment (Robolectric puts Conscrypt first). */
    private static javax.net.ssl.SSLContext tls() throws IOException {
        try (InputStream in = new java.io.FileInputStream(keyStore())) {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD.toCharArray());
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD.toCharArray());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The base URL every host of the app is pointed at, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The HTTP-DNS service's address as gadns takes it (DSNetwortManager.configDnsHost),
     * 127.0.0.1:port; its https listener starts at the first ask.
     */
    public synchronized String dnsHost() {
        if (dns == null) {
            try {
                dns = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                dns.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls()));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            dns.createContext("/", this::handle);
            dns.start();
        }
        return "127.0.0.1:" + dns.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (dns != null) {
            dns.stop(0);
        }
    }

    /** The last SMS code sent to the phone (what the user reads on the phone), or null. */
    public String lastSmsCode(String phone) {
        for (String purpose : new String[]{"login", "reset"}) {
            SmsCode c = codes.get(purpose + ":" + phone);
            if (c != null) {
                return c.code;
            }
        }
        return null;
    }

    /** The key of the last picture captcha served, and the code its image shows (what the user reads). */
    public String lastCaptchaKey() {
        return lastCaptchaKey;
    }

    public String captchaAnswer(String key) {
        SmsCode c = key == null ? null : captchas.get(key);
        return c == null ? null : c.code;
    }

    /** The header of the last request to the path, or null. */
    public String lastHeader(String path, String name) {
        com.sun.net.httpserver.Headers h = lastHeaders.get(path);
        return h == null ? null : h.getFirst(name);
    }

    /** The avatar the server keeps for the account. */
    public String avatarOf(String account) {
        return find(account).avatar;
    }

    /** Takes a proxy service down (an outage) or brings it back: while down it answers 503. */
    public void serviceDown(String interfaceCode, boolean down) {
        if (down) {
            downServices.add(interfaceCode);
        } else {
            downServices.remove(interfaceCode);
        }
    }

    /** The batches the tracker received, in order, each with its records. */
    public List<com.google.gson.JsonArray> trackedBatches() {
        return trackBatches;
    }

    /** The alias (user id) the push client id is bound to, or null. */
    public String pushAlias(String clientId) {
        return pushAliases.get(clientId);
    }

    /** Disables the account (as an administrator does): its status check and logins are refused. */
    public void disable(String loginNo) {
        users.get(loginNo).disabled = true;
    }

    /** Ends every session (as a server restart or a sign-out everywhere does). */
    public void expireSessions() {
        sessions.clear();
    }

    // ---------------------------------------------------------------- data

    private void addUser(long id, String loginNo, String phone, String name, String password, boolean mfa, long... storeIds) {
        User u = new User();
        u.userId = id;
        u.loginNo = loginNo;
        u.phone = phone;
        u.name = name;
        u.passwordMd5 = md5(password);
        u.secondFactor = mfa;
        u.weakPassword = !strongEnough(password);
        u.storeIds = storeIds;
        users.put(loginNo, u);
        addRoute(loginNo, id, u.venderId, "演示商家", "retail.example");
    }

    /** Fewer than three of the four kinds (lower, upper, digit, other) makes a weak password. */
    private static boolean strongEnough(String password) {
        int kinds = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^A-Za-z0-9].*"}) {
            kinds += password.matches(kind) ? 1 : 0;
        }
        return kinds >= 3;
    }

    /** An edition the account stands in: its user id and vendor there, and the edition's domain. */
    private void addRoute(String loginNo, long userId, long venderId, String venderName, String editionDomain) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("loginNo", loginNo);
        v.put("userId", userId);
        v.put("venderId", venderId);
        v.put("venderName", venderName);
        v.put("editionDomain", editionDomain);
        routes.add(v);
    }

    /** The vendor's app settings (/market/sys/setting): whether the income row shows, etc. */
    private void venderSetting(long venderId, String showIncome) {
        Map<String, Object> cash = new LinkedHashMap<>();
        cash.put("showIncome", showIncome);
        cash.put("showCashPwd", "true");
        cash.put("showIdCard", "false");
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("cashModule", cash);
        venderSettings.put(venderId, setting);
    }

    private void addStore(long id, String name, long venderId) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("storeName", name);
        s.put("venderId", venderId);
        s.put("flagOpen", 1);
        stores.add(s);
    }

    private void addModule(int id, String resourceCode, String name, String path, long... storeIds) {
        addModule(id, 2, 100, resourceCode, name, path, storeIds);
    }

    private void addModule(int id, int type, int parentId, String resourceCode, String name, String path, long... storeIds) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("moduleId", id);
        m.put("resourceId", id);
        m.put("resourceCode", resourceCode);
        m.put("moduleName", name);
        m.put("modulePath", path);
        m.put("moduleIcon", "");
        m.put("type", type);
        m.put("parentId", parentId);
        m.put("priorityNum", id);
        m.put("storeIds", storeIds);
        modules.add(m);
    }

    private void addNotice(String title, String content, int msgType) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("title", title);
        n.put("content", content);
        n.put("actionUrl", "");
        n.put("reserve", "{\"type\":1,\"url\":\"\"}");
        n.put("msgType", msgType);
        notices.add(n);
    }

    /** Sends the user a new unread message of the store (as the message hub does when a task or approval comes in). */
    public synchronized void sendMessage(String loginNo, String title, String actionUrl, long storeId) {
        addMessage(messages.size() + 1, title, title, users.get(loginNo).userId, actionUrl, "", storeId);
    }

    private void addMessage(long id, String title, String content, long userId, String actionUrl, String pcUrl, long storeId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgDataId", id);
        m.put("msgRecordId", id);
        m.put("title", title);
        m.put("content", content);
        m.put("actionUrl", actionUrl);
        m.put("createdTime", System.currentTimeMillis() - id * 3600_000L);
        m.put("importantStatus", id == 1 ? 1 : 0);
        m.put("msgType", 1);
        m.put("msgTypeName", title);
        m.put("readStatus", 0);
        m.put("venderId", stores.stream().filter(s -> s.get("id").equals(storeId)).map(s -> s.get("venderId")).findFirst().orElse(1L));
        m.put("storeId", storeId);
        m.put("storeName", stores.stream().filter(s -> s.get("id").equals(storeId)).map(s -> s.get("storeName")).findFirst().orElse(""));
        m.put("pcUrl", pcUrl);
        m.put("userId", userId);
        messages.add(m);
    }

    private void addTask(long userId, long storeId, String name, int priority, String id) {
        Map<String, Object> t = task(name, priority, 1, id);
        t.put("userId", userId);
        t.put("storeId", storeId);
        tasks.add(t);
    }

    private void addApproval(long userId, long storeId, String typeId, String typeName, int priorityKey, String priority, int waitNum) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("taskTypeId", typeId);
        a.put("overTimeNum", 0);
        a.put("taskTypeName", typeName);
        a.put("priorityKey", priorityKey);
        a.put("priority", priority);
        a.put("waitNum", waitNum);
        a.put("userId", userId);
        a.put("storeId", storeId);
        approvals.add(a);
    }

    private void addEnv(String group, String label, String name) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("label", label);
        e.put("name", name);
        envGroups.computeIfAbsent(group, g -> new ArrayList<>()).add(e);
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            lastHeaders.put(path, ex.getRequestHeaders());
            if (path.equals("/v1/getRandomVerifyCode")) {
                servePicture(ex);
                return;
            }
            if (path.startsWith("/lighthouse/bundle/")) {
                serveBundle(ex, path.substring("/lighthouse/bundle/".length()));
                return;
            }
            if (path.startsWith("/appInfo/apk/")) {
                Release r = releases.get(path.substring("/appInfo/apk/".length()).replace(".apk", ""));
                byte[] apk = r == null || r.apk == null ? new byte[0] : r.apk;
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(apk.length == 0 ? 404 : 200, apk.length == 0 ? -1 : apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk);
                }
                return;
            }
            if (path.startsWith("/file/img/") && pictures.containsKey(path)) {
                byte[] png = pictures.get(path);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            Object result = path.equals("/file/commonAppPicture") ? upload(ex) : route(path, readParam(ex), ex);
            if (result == null) {
                status = 404;
                answer = "";
            } else {
                answer = result instanceof String ? (String) result : gson.toJson(result);
            }
        } catch (RuntimeException e) {
            answer = gson.toJson(envelope("-1", "服务异常: " + e.getMessage(), null));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request's JSON: the form field "param", or the query's appInfoNeedUpdateRequest. */
    private JsonObject readParam(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(body);
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String json = form.containsKey("param") ? form.get("param") : form.get("appInfoNeedUpdateRequest");
        if (json == null && body.trim().startsWith("{")) {
            json = body;
        }
        if (json == null || json.isEmpty()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            return o;
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private Object route(String path, JsonObject p, HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        if (path.startsWith("/app/proxy/")) {
            return proxy(path.substring("/app/proxy/".length()), p.has("request") && p.get("request").isJsonObject()
                    ? p.getAsJsonObject("request") : p, token);
        }
        switch (path) {
            case "/osApp/v1/login":
                return login(p, ex, false);
            case "/osApp/v2/login":
                return login(p, ex, true);
            case "/osApp/getLoginIdentifyCode":
                return sendCode("login", str(p, "phone"), p);
            case "/osApp/getResetPwdIdentifyCode":
                return sendCode("reset", str(p, "phone"), p);
            case "/osApp/checkIdentifyCode":
                return checkCode(str(p, "phone"), str(p, "identifyCode"));
            case "/osApp/resetPwd":
                return resetPwd(str(p, "phone"), str(p, "verification"), str(p, "newPwd"));
            case "/appInfo/isNeedUpdate":
                return versionCheck(p, ex);
            case "/auth/authInfo":
            case "/auth/authorize":
                return auth(path.endsWith("authorize"), str(p, "appId"), str(p, "accessToken"));
            case "/lighthouse/charts":
                return charts(p, ex);
            case "/lighthouse/post":
                return signal(p);
            case "/api/layer/deploy_config/getEnvGroup":
                return envelope(OK, "", envGroups);
            case "/":
                return track(p);
            case "/global/props":
                return dnsProps();
            case "/resolution/getAddress":
                return resolve(str(p, "domains"));
            default:
                break;
        }
        if (!path.startsWith("/osApp/") && !path.startsWith("/market/")) {
            return null;
        }
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            return envelope(TOKEN_LOST, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/osApp/v1/getUser":
                return envelope(OK, "", userInfo(user, token));
            case "/osApp/v1/getAccountStatus":
                if (user.disabled) {
                    return envelope(ACCOUNT_DISABLED, "账号已停用，请联系管理员", null);
                }
                return user.weakPassword ? envelope("NS200101", "您的密码过于简单，请修改密码", null) : envelope(OK, "", null);
            case "/osApp/v1/getAuthStores": {
                // The user's stores in the vendor asked for (all of them when none is named).
                List<Map<String, Object>> list = storesOf(user);
                list.removeIf(s -> p.has("venderId") && !String.valueOf(s.get("venderId")).equals(str(p, "venderId")));
                return envelope(OK, "", list);
            }
            case "/osApp/v1/learnUrl":
                Map<String, Object> learn = new HashMap<>();
                learn.put("learnUrl", baseUrl() + "/learn/index.html?userId=" + user.userId);
                learn.put("whitelistStatus", user.learnWhitelist);
                return envelope(OK, "", learn);
            case "/osApp/v1/changeUserAvatar":
                // The avatar is the HRS account's: changed only for the user's own HRS id, to a picture uploaded here.
                if (user.hrsUserId == null || !user.hrsUserId.equals(str(p, "hrsId"))) {
                    return envelope("NS300001", "无HRS账号，不能修改头像", null);
                }
                String avatar = str(p, "userAvatar");
                if (avatar == null || !pictures.containsKey(URI.create(avatar).getPath())) {
                    return envelope("NS300002", "头像图片不存在", null);
                }
                user.avatar = avatar;
                Map<String, Object> changed = new HashMap<>();
                changed.put("userAvatar", avatar);
                return envelope(OK, "头像修改成功", changed);
            case "/osApp/v1/loginOut":
                sessions.remove(token);
                return envelope(OK, "", null);
            case "/market/sys/setting":
                return envelope(OK, "", venderSettings.getOrDefault(user.venderId, new HashMap<>()));
            default:
                return null;
        }
    }

    private Object login(JsonObject p, HttpExchange ex, boolean v2) {
        String account = str(p, "userName");
        String password = str(p, "password");
        User user = find(account);
        boolean byCode = "2".equals(ex.getRequestHeaders().getFirst("identifyType"));
        if (user == null) {
            return envelope("NS100001", byCode ? "手机号未注册" : "账号或密码错误", null);
        }
        if (v2 && p.has("mfaInfo")) {
            String key = str(p.getAsJsonObject("mfaInfo"), "confirmKey");
            if (mfaKeys.get(key) != user) {
                return envelope("4002", "校验已过期，请重新登录", null);
            }
            // The second factor: the password after an SMS code, the SMS code after a password.
            if (byCode && !user.passwordMd5.equalsIgnoreCase(password)) {
                return envelope("NS100001", "账号或密码错误", null);
            }
            if (!byCode && !takeCode("login", user.phone, password)) {
                return envelope("NS100003", "验证码错误或已过期", null);
            }
            mfaKeys.remove(key);
            return session(user);
        }
        if (byCode) {
            if (!takeCode("login", user.phone, password)) {
                return envelope("NS100003", "验证码错误或已过期", null);
            }
            return v2 && user.secondFactor ? secondFactor(user, user.loginNo) : session(user);
        }
        String captchaError = checkCaptcha(p, true);
        if (captchaError != null) {
            return envelope("B0012", captchaError, null);
        }
        if (user.failures >= 5) {
            return envelope("3018", "密码错误次数过多，账号已锁定，请找回密码", null);
        }
        if (!user.passwordMd5.equalsIgnoreCase(password)) {
            user.failures++;
            return envelope("NS100001", "账号或密码错误", null);
        }
        user.failures = 0;
        if (user.disabled) {
            return envelope(ACCOUNT_DISABLED, "账号已停用，请联系管理员", null);
        }
        if (System.currentTimeMillis() - user.passwordSetAt > PASSWORD_TTL_MS) {
            return envelope("3021", "您的密码已过期，请修改密码", null);
        }
        if (v2 && user.secondFactor) {
            return secondFactor(user, user.phone.substring(0, 3) + "****" + user.phone.substring(7));
        }
        return session(user);
    }

    /**
     * The file host's picture upload: a multipart form whose file parts are kept; answers
     * {code, data: {fileMap: file name to its URL}}. No token: the app's upload sends no headers.
     */
    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = type.indexOf("boundary=");
        if (boundaryAt < 0) {
            return envelope("F0001", "不是文件上传", null);
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fileMap = new LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(boundaryAt + 9).replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int fileNameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || fileNameAt < 0 || fileNameAt > headEnd) {
                continue;
            }
            String fileName = part.substring(fileNameAt + 10, part.indexOf('"', fileNameAt + 10));
            byte[] bytes = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (bytes.length > 0) {
                String path = "/file/img/" + UUID.randomUUID() + ".png";
                pictures.put(path, bytes);
                fileMap.put(fileName, baseUrl() + path);
            }
        }
        if (fileMap.isEmpty()) {
            return envelope("F0002", "没有上传的文件", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fileMap", fileMap);
        data.put("url", new ArrayList<>(fileMap.values()));
        return envelope(OK, "", data);
    }

    /** 4000: the first factor passed; the confirm key comes back with the second, shown as secretInfo. */
    private Map<String, Object> secondFactor(User user, String secretInfo) {
        String key = UUID.randomUUID().toString();
        mfaKeys.put(key, user);
        Map<String, Object> data = new HashMap<>();
        data.put("confirmKey", key);
        data.put("mfaUserSecretInfo", secretInfo);
        return envelope("4000", "请进行二次校验", data);
    }

    private Map<String, Object> session(User user) {
        String token = "tk-" + UUID.randomUUID();
        sessions.put(token, user);
        return envelope(OK, "登录成功", userInfo(user, token));
    }

    private Map<String, Object> sendCode(String purpose, String phoneOrAccount, JsonObject p) {
        String captchaError = checkCaptcha(p, false);
        if (captchaError != null) {
            return envelope("B0012", captchaError, null);
        }
        User user = find(phoneOrAccount);
        if (user == null) {
            return envelope("NS100002", "手机号未注册", null);
        }
        String key = purpose + ":" + user.phone;
        SmsCode last = codes.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < CODE_INTERVAL_MS) {
            return envelope("NS100004", "验证码发送过于频繁，请稍后再试", null);
        }
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.sentAt = now;
        codes.put(key, c);
        System.out.println("[backend] SMS to " + user.phone + ": " + c.code);
        return envelope(OK, "验证码已发送", new HashMap<>());
    }

    private Map<String, Object> checkCode(String phone, String code) {
        User user = find(phone);
        if (user != null) {
            for (String purpose : new String[]{"login", "reset"}) {
                SmsCode c = codes.get(purpose + ":" + user.phone);
                if (valid(c, code)) {
                    return envelope(OK, "", new HashMap<>());
                }
            }
        }
        return envelope("NS100003", "验证码错误或已过期", null);
    }

    private Map<String, Object> resetPwd(String phone, String code, String newPwdMd5) {
        User user = find(phone);
        if (user == null || !takeCode("reset", user.phone, code)) {
            return envelope("NS100003", "验证码错误或已过期", null);
        }
        if (newPwdMd5 == null || newPwdMd5.isEmpty()) {
            return envelope("NS100005", "新密码不能为空", null);
        }
        user.passwordMd5 = newPwdMd5;
        user.passwordSetAt = System.currentTimeMillis();
        user.weakPassword = false;
        user.failures = 0;
        for (Map.Entry<String, User> s : new ArrayList<>(sessions.entrySet())) {
            if (s.getValue() == user) {
                sessions.remove(s.getKey());
            }
        }
        return envelope(OK, "密码重置成功", null);
    }

    /**
     * The picture captcha a request brings in codeInfo: a typed code must match the one the image
     * for its key showed, within 5 minutes. A slider ticket is Tencent's to check and is taken as
     * it comes. Returns the refusal, or null.
     */
    private String checkCaptcha(JsonObject p, boolean required) {
        JsonObject info = p.has("codeInfo") && p.get("codeInfo").isJsonObject() ? p.getAsJsonObject("codeInfo") : null;
        if (info == null) {
            return required ? "请完成图形验证" : null;
        }
        String ticket = str(info, "captchaTicket");
        if (ticket != null && !ticket.isEmpty()) {
            return null;
        }
        SmsCode c = captchas.get(String.valueOf(str(info, "randomVerifyKey")));
        String typed = str(info, "customVerifyCode");
        if (c == null || typed == null || !c.code.equalsIgnoreCase(typed.trim()) || System.currentTimeMillis() - c.sentAt > CODE_TTL_MS) {
            return "图形验证码错误";
        }
        return null;
    }

    /** A new 4-digit code for the key, drawn as seven-segment digits into a PNG. */
    private void servePicture(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String key = q.get("randomVerifyKey");
        SmsCode c = new SmsCode();
        c.code = String.format("%04d", random.nextInt(10_000));
        c.sentAt = System.currentTimeMillis();
        if (key != null) {
            captchas.put(key, c);
            lastCaptchaKey = key;
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(130, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 130, 40);
        g.setColor(new java.awt.Color(0x3370FF));
        // Segments a..g of each digit, as {x, y, w, h} in a 16x28 cell.
        int[][] seg = {{2, 0, 12, 3}, {13, 1, 3, 13}, {13, 14, 3, 13}, {2, 25, 12, 3}, {0, 14, 3, 13}, {0, 1, 3, 13}, {2, 12, 12, 3}};
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < 4; i++) {
            int bits = digits[c.code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(15 + i * 27 + seg[s][0], 6 + seg[s][1], seg[s][2], seg[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private boolean takeCode(String purpose, String phone, String code) {
        SmsCode c = codes.get(purpose + ":" + phone);
        if (!valid(c, code)) {
            return false;
        }
        codes.remove(purpose + ":" + phone);
        return true;
    }

    private static boolean valid(SmsCode c, String code) {
        return c != null && c.code.equals(code) && System.currentTimeMillis() - c.sentAt < CODE_TTL_MS;
    }

    /** An app release: its version, its update type (1: forced) and note, and its apk. */
    static final class Release {
        String versionName;
        int versionCode;
        int updateType;
        String explain;
        byte[] apk;
    }

    /** The app's releases by version name; the app's own version is out from the start. */
    private final Map<String, Release> releases = new ConcurrentHashMap<>();

    {
        publishApp(LATEST_VERSION_NAME, LATEST_VERSION_CODE, 0, "", null);
    }

    /** Publishes a release of the app: the update check offers the newest one to older versions. */
    public void publishApp(String versionName, int versionCode, int updateType, String explain, byte[] apk) {
        Release r = new Release();
        r.versionName = versionName;
        r.versionCode = versionCode;
        r.updateType = updateType;
        r.explain = explain;
        r.apk = apk;
        releases.put(versionName, r);
    }

    /** Compares version names part by part as numbers ("2.0.10" is after "2.0.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The app sends its version name as versionCode: a newer release is offered with its apk's path here. */
    private Map<String, Object> versionCheck(JsonObject p, HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("versionCode");
        String current = p.has("versionCode") ? str(p, "versionCode") : header;
        Release latest = releases.values().stream().max((a, b) -> compareVersions(a.versionName, b.versionName)).get();
        boolean newer = compareVersions(latest.versionName, current) > 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appId", p.has("appId") ? p.get("appId").getAsLong() : 1);
        data.put("needUpdate", newer);
        data.put("updateType", newer ? latest.updateType : 0);
        data.put("versionCode", String.valueOf(latest.versionCode));
        data.put("versionName", latest.versionName);
        data.put("platform", p.has("platform") ? p.get("platform").getAsInt() : 0);
        data.put("downloadPath", newer && latest.apk != null
                ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/appInfo/apk/" + latest.versionName + ".apk" : "");
        data.put("updateExplain", newer ? latest.explain : "");
        data.put("updateText", "");
        return envelope(OK, "", data);
    }

    /** A third-party web app (GAAuth): the bridge APIs it may be granted and the access token issued to it. */
    static final class ForeignApp {
        String appId;
        String name;
        String token = "at-" + UUID.randomUUID();
        String[][] apis;
        /** When the user granted the app its APIs, or null. */
        String grantedAt;
    }

    private final Map<String, ForeignApp> foreignApps = new ConcurrentHashMap<>();

    {
        addForeignApp("shop-h5", "门店小助手", new String[]{"storage", "get", "读取本地存储"}, new String[]{"system", "getDeviceInfoSync", "获取设备信息"});
    }

    private void addForeignApp(String appId, String name, String[]... apis) {
        ForeignApp a = new ForeignApp();
        a.appId = appId;
        a.name = name;
        a.apis = apis;
        foreignApps.put(appId, a);
    }

    /** The access token issued to the app (what its own server hands its page), or null. */
    public String appAccessToken(String appId) {
        ForeignApp a = foreignApps.get(appId);
        return a == null ? null : a.token;
    }

    /**
     * /auth/authInfo tells what the app asks to use; /auth/authorize grants it. Both need the app's
     * own access token.
     */
    private Map<String, Object> auth(boolean authorize, String appId, String accessToken) {
        ForeignApp app = appId == null ? null : foreignApps.get(appId);
        if (app == null) {
            return envelope("4004", "应用不存在", null);
        }
        if (!app.token.equals(accessToken)) {
            return envelope("4010", "accessToken无效", null);
        }
        List<Map<String, Object>> apis = new ArrayList<>();
        for (String[] api : app.apis) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("scope", api[0]);
            a.put("method", api[1]);
            a.put("desc", api[2]);
            apis.add(a);
        }
        if (authorize) {
            app.grantedAt = String.valueOf(System.currentTimeMillis());
            Map<String, Object> granted = new LinkedHashMap<>();
            granted.put("appId", appId);
            granted.put("apis", apis);
            return envelope(OK, "授权成功", granted);
        }
        Map<String, Object> protocol = new LinkedHashMap<>();
        protocol.put("proName", app.name + "用户授权协议");
        protocol.put("proUrl", baseUrl() + "/auth/protocol/" + appId + ".html");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("foreignAppId", appId);
        info.put("foreignAppName", app.name);
        info.put("foreignAppIcon", "");
        info.put("apis", apis);
        info.put("protocols", new Object[]{protocol});
        info.put("authStartTime", app.grantedAt == null ? "" : app.grantedAt);
        info.put("authEndTime", "");
        return envelope(OK, "", info);
    }

    /** A bundle the lighthouse hands out: its files zipped; its version is the zip's MD5. */
    static final class Bundle {
        String id;
        String name;
        /** The resource the pages match it by (an rn:// page's bundle path, an H5 module's name). */
        String url;
        int type;
        String dir;
        int block;
        byte[] zip;
        String version;
    }

    private final Map<String, Bundle> bundles = new ConcurrentHashMap<>();
    /** What each client last reported installed (/lighthouse/post): clientId → module id → version. */
    private final Map<String, Map<String, String>> installed = new ConcurrentHashMap<>();

    /**
     * Publishes (or replaces) a bundle of the given type (1: RN, 3: json, 4: HN, unzipped under
     * its type's folder and dir) made of the files (path in the zip → text), for the pages that
     * match its url (none: null); block 1 makes the app block the screen while it loads.
     */
    public String publishBundle(String id, String name, String url, int type, String dir, int block, Map<String, String> files) {
        Bundle b = new Bundle();
        b.id = id;
        b.name = name;
        b.url = url;
        b.type = type;
        b.dir = dir;
        b.block = block;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.zip = bytes.toByteArray();
        try {
            b.version = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b.zip)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        bundles.put(id, b);
        return b.version;
    }

    /** The module versions the client last reported installed, or null. */
    public Map<String, String> installedModules(String clientId) {
        return installed.get(clientId);
    }

    /**
     * The lighthouse charts: every published bundle (only the one with the request's url when
     * it names one), each linked on the host the client called, polled every 600 s.
     */
    private Map<String, Object> charts(JsonObject p, HttpExchange ex) {
        Map<String, Object> setting = new HashMap<>();
        setting.put("timeInterval", 600);
        setting.put("time", 0);
        String only = str(p, "url");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bundle b : bundles.values()) {
            if (only != null && !only.isEmpty() && !only.equals(b.url)) {
                continue;
            }
            Map<String, Object> unzip = new HashMap<>();
            unzip.put("time", "0");
            unzip.put("type", 0);
            unzip.put("block", b.block);
            Map<String, Object> update = new HashMap<>();
            update.put("block", b.block);
            Map<String, Object> bundleSetting = new HashMap<>();
            bundleSetting.put("unzip", unzip);
            bundleSetting.put("update", update);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", b.id);
            s.put("name", b.name);
            s.put("url", b.url);
            s.put("type", b.type);
            s.put("dir", b.dir);
            s.put("delPath", b.dir);
            s.put("version", b.version);
            s.put("link", "http://" + ex.getRequestHeaders().getFirst("Host") + "/lighthouse/bundle/" + b.id + ".zip");
            s.put("setting", bundleSetting);
            list.add(s);
        }
        Map<String, Object> sources = new HashMap<>();
        sources.put("list", list);
        Map<String, Object> chart = new LinkedHashMap<>();
        chart.put("setting", setting);
        chart.put("sources", sources);
        chart.put("act", new HashMap<>());
        return chart;
    }

    /** A bundle's zip, only in the version the charts name now (an older version is gone: 404). */
    private void serveBundle(HttpExchange ex, String file) throws IOException {
        Bundle b = bundles.get(file.replace(".zip", ""));
        String version = parseForm(ex.getRequestURI().getRawQuery()).get("version");
        byte[] body = b != null && b.version.equals(version) ? b.zip : new byte[0];
        ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The client's signal: the versions of the bundles it has installed. */
    private Map<String, Object> signal(JsonObject p) {
        Map<String, String> modules = new HashMap<>();
        if (p.has("modules") && p.get("modules").isJsonArray()) {
            for (JsonElement m : p.getAsJsonArray("modules")) {
                modules.put(str(m.getAsJsonObject(), "module_id"), str(m.getAsJsonObject(), "version"));
            }
        }
        installed.put(String.valueOf(str(p, "clientId")), modules);
        return envelope(OK, "", null);
    }

    private Object proxy(String code, JsonObject p, String token) {
        if (downServices.contains(code)) {
            return envelope("503", "服务暂不可用，请稍后再试", null);
        }
        switch (code) {
            case "priberix-sso-UserRouteInfoService-queryUserRouteInfo": {
                // The editions the account stands in; its password is the login's to check.
                JsonObject req = p.has("userRouteReq") ? p.getAsJsonObject("userRouteReq") : p;
                User user = find(req.has("loginNo") ? str(req, "loginNo") : str(req, "mobile"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> v : routes) {
                    if (user != null && user.loginNo.equals(v.get("loginNo"))) {
                        list.add(v);
                    }
                }
                return envelope(OK, "", list);
            }
            case "priberix-sso-BaseDubboService-getTencentDegradedStatus":
                return envelope(OK, "", new HashMap<>());
            default:
                break;
        }
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            return envelope(TOKEN_LOST, "登录已失效，请重新登录", null);
        }
        long storeId = p.has("storeId") ? Long.parseLong(str(p, "storeId")) : user.storeIds[0];
        switch (code) {
            case "priberix-lighthouse-partner-PartnerAppModulesClient-queryModulesByUserIdAndStoreIdNewWithoutSys": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : modules) {
                    for (long s : (long[]) m.get("storeIds")) {
                        if (s == storeId) {
                            Map<String, Object> copy = new LinkedHashMap<>(m);
                            copy.remove("storeIds");
                            list.add(copy);
                        }
                    }
                }
                return envelope(OK, "", list);
            }
            case "message-hub-AppMsgDubboService-getWithoutUserMsgList": {
                int msgType = p.has("msgType") ? p.get("msgType").getAsInt() : -1;
                int pageSize = p.has("pageSize") ? p.get("pageSize").getAsInt() : Integer.MAX_VALUE;
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : notices) {
                    if ((msgType < 0 || n.get("msgType").equals(msgType)) && list.size() < pageSize) {
                        list.add(n);
                    }
                }
                return envelope(OK, "", list);
            }
            case "message-hub-AppMsgDubboService-getMsgPageInfo": {
                int pageNum = p.has("pageNum") ? p.get("pageNum").getAsInt() : 1;
                int pageSize = p.has("pageSize") ? p.get("pageSize").getAsInt() : 20;
                List<Map<String, Object>> mine = unread(user);
                int from = Math.min((pageNum - 1) * pageSize, mine.size());
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("total", mine.size());
                page.put("data", mine.subList(from, Math.min(from + pageSize, mine.size())));
                page.put("pageSize", pageSize);
                page.put("pageNum", pageNum);
                return envelope(OK, "", page);
            }
            case "message-hub-AppMsgDubboService-batchMarkReadUserMsg": {
                List<Long> ids = new ArrayList<>();
                if (p.has("msgDataIds")) {
                    p.getAsJsonArray("msgDataIds").forEach(e -> ids.add(e.getAsLong()));
                }
                int marked = 0;
                for (Map<String, Object> m : messages) {
                    if (m.get("userId").equals(user.userId) && ids.contains((Long) m.get("msgDataId"))) {
                        m.put("readStatus", 1);
                        marked++;
                    }
                }
                // The app reads the answer as an object (postSync<Unit>): null data would never reach it.
                Map<String, Object> result = new HashMap<>();
                result.put("count", marked);
                return envelope(OK, "", result);
            }
            case "message-hub-AppMsgDubboService-getMsgSingleCount": {
                // The counts the title bar's dot and menu read (UnReadMessage).
                Map<String, Object> counts = new LinkedHashMap<>();
                counts.put("unread", unread(user).size());
                counts.put("undone", ofUserInStore(tasks, user, storeId).size());
                return envelope(OK, "", counts);
            }
            case "priberix-task-app-TaskAppService-getUndoneTaskNum":
                return envelope(OK, "", ofUserInStore(tasks, user, storeId).size());
            case "priberix-task-app-WorkBeachService-getInitialTemplateParam":
            case "priberix-task-app-TaskAppService-getMyTaskList":
                return envelope(OK, "", ofUserInStore(tasks, user, storeId));
            case "priberix-task-app-ApprovalTaskQueryService-getApprovalCenterGroupList":
                return envelope(OK, "", ofUserInStore(approvals, user, storeId));
            case "priberix-face-recognition-api-FacePlatDubboService-addPersonnel": {
                // A person is filed once per vendor and outside user id: filing again finds the same person.
                String key = str(p, "vendorId") + "/" + str(p, "bizUserId");
                Map<String, Object> person = new LinkedHashMap<>();
                person.put("personExist", personnel.containsKey(key));
                person.put("personId", personnel.computeIfAbsent(key, k -> "P" + UUID.randomUUID()));
                return envelope(OK, "", person);
            }
            case "priberix-perf-performance-api-UserService-getUserWorkScene": {
                Map<String, Object> scene = new HashMap<>();
                scene.put("cashierWork", user.cashierWork);
                return envelope(OK, "", scene);
            }
            case "priberix-cockpit-center-OSAppDataApiService-overview": {
                // DataScreen reads the data field as text holding {"data": CommercialData}: the
                // store's sales by hour (a line chart) and its order count and average (cards).
                double[] sales = storeId == 101 ? new double[]{120, 340, 560, 410} : new double[]{80, 150, 260, 300};
                int orders = storeId == 101 ? 52 : 31;
                double total = 0;
                for (double v : sales) {
                    total += v;
                }
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("title", "销售额");
                line.put("color", "#3370FF");
                line.put("unit", "元");
                line.put("min", 0);
                line.put("max", 1000);
                line.put("values", sales);
                Map<String, Object> time = new LinkedHashMap<>();
                time.put("title", "更新于");
                time.put("value", "18:00");
                Map<String, Object> chart = new LinkedHashMap<>();
                chart.put("title", "今日销售");
                chart.put("name", "sales");
                chart.put("unit", "¥");
                chart.put("value", String.format("%.2f", total));
                chart.put("time", time);
                chart.put("xPos", new String[]{"09:00", "12:00", "15:00", "18:00"});
                chart.put("lines", new Object[]{line});
                Map<String, Object> chartModule = new LinkedHashMap<>();
                chartModule.put("type", "chartLine");
                chartModule.put("title", "门店经营");
                chartModule.put("url", "");
                chartModule.put("data", new Object[]{chart});
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("format", "number");
                count.put("title", "客单数");
                count.put("unit", "单");
                count.put("value", String.valueOf(orders));
                Map<String, Object> average = new LinkedHashMap<>();
                average.put("format", "money100");
                average.put("title", "客单价");
                average.put("value", String.format("%.2f", total / orders));
                Map<String, Object> cards = new LinkedHashMap<>();
                cards.put("type", "card");
                cards.put("title", "客流");
                cards.put("subTitle", "今日");
                cards.put("url", "");
                cards.put("data", new Object[]{count, average});
                Map<String, Object> options = new LinkedHashMap<>();
                options.put("operTreeName", "华东大区");
                options.put("purchaseTreeName", "生鲜");
                options.put("groupExt", storeId == 101 ? "一号店" : "二号店");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("name", "overview-" + storeId);
                data.put("options", options);
                data.put("modules", new Object[]{chartModule, cards});
                Map<String, Object> wrapped = new HashMap<>();
                wrapped.put("data", data);
                return envelope(OK, "", gson.toJson(wrapped));
            }
            case "oop-privilege-PrivilegeInfoService-getUserStore":
                return envelope(OK, "", storesOf(user));
            case "priberix-esc-ESCUserInfoService-checkAppLoginStatus": {
                // True: the login token is a live app session, which a vendor switch moves (the app asks first).
                Map<String, Object> data = new HashMap<>();
                data.put("checkSuccess", str(p, "loginToken") != null && sessions.containsKey(str(p, "loginToken")));
                return envelope(OK, "", data);
            }
            case "priberix-esc-ESCUserInfoService-switchBizSubType": {
                // The login moves from the vendor it is in (preBizSubType) to one where the user has a store.
                String to = str(p, "currBizSubType");
                boolean switched = String.valueOf(user.venderId).equals(str(p, "preBizSubType"))
                        && storesOf(user).stream().anyMatch(s -> String.valueOf(s.get("venderId")).equals(to));
                if (switched) {
                    user.venderId = Long.parseLong(to);
                }
                Map<String, Object> data = new HashMap<>();
                data.put("switchSuccess", switched);
                return envelope(OK, "", data);
            }
            case "oop-dubbo-api-VenderInfoServiceForCache-queryVenderBaseInfoById": {
                // Answered as the vender service's own result, {code: "10000", model}, which the app reads raw.
                String name = p.has("venderId") ? venders.get(Long.valueOf(str(p, "venderId"))) : null;
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("code", name == null ? "20001" : "10000");
                if (name != null) {
                    Map<String, Object> model = new HashMap<>();
                    model.put("venderId", Long.valueOf(str(p, "venderId")));
                    model.put("venderName", name);
                    result.put("model", model);
                }
                return result;
            }
            case "priberix_push_service-GexinAliasService-forceBindAlias":
                // The client id is bound to the alias, leaving any alias it had.
                if (str(p, "clientId") == null || str(p, "clientId").isEmpty() || str(p, "alias") == null) {
                    return envelope("P0001", "clientId或alias为空", null);
                }
                pushAliases.put(str(p, "clientId"), str(p, "alias"));
                return envelope(OK, "", null);
            case "priberix_push_service-GexinAliasService-unBindAlias":
                pushAliases.remove(String.valueOf(str(p, "clientId")), str(p, "alias"));
                return envelope(OK, "", null);
            case "priberix_push_service-GexinAliasService-unBindAliasAll":
                pushAliases.values().removeIf(alias -> alias.equals(str(p, "alias")));
                return envelope(OK, "", null);
            case "cloudSchool_api-BaseUtilService-getUnifiedAppUrl":
                return envelope(OK, "", "");
            default:
                return null;
        }
    }

    /**
     * The tracker's batch upload (the form fields data, gzip, batch): data is a JSON array of
     * records, gzip-compressed and Base64-encoded when gzip is "1". The batch is kept; answered
     * {code, result} as the tracker reads it.
     */
    private Map<String, Object> track(JsonObject p) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String data = str(p, "data");
        try {
            if ("1".equals(str(p, "gzip"))) {
                data = new String(readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                        java.util.Base64.getDecoder().decode(data)))), StandardCharsets.UTF_8);
            }
            trackBatches.add(JsonParser.parseString(data).getAsJsonArray());
            answer.put("code", OK);
            answer.put("result", "ok");
        } catch (RuntimeException | IOException e) {
            answer.put("code", "4001");
            answer.put("result", "不是一批记录: " + e.getMessage());
        }
        return answer;
    }

    /** The HTTP-DNS service's domains: the hosts this stand-in stands in for, all at its own address. */
    private static final String[] DNS_DOMAINS = {"nessau.retail.example", "open.retail.example",
            "lighthouseapi2.retail.example", "logman.retail.example", "aladdinlog.retail.example"};

    /** The HTTP-DNS settings (gadns reads every value as text): its zone, intervals, clock and address. */
    private Map<String, Object> dnsProps() {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("allowedZone", new String[]{".retail.example"});
        props.put("ttlInterval", "600000");
        props.put("checkInterval", "60000");
        props.put("anomalyInterval", "600");
        props.put("timestamp", String.valueOf(System.currentTimeMillis()));
        props.put("serverIp", dnsHost());
        return envelope(OK, "", props);
    }

    /** HTTP-DNS: each domain asked for (comma-separated; none: all) that the table holds, with its address. */
    private Map<String, Object> resolve(String asked) {
        List<String> names = asked == null || asked.isEmpty() ? java.util.Arrays.asList(DNS_DOMAINS) : java.util.Arrays.asList(asked.split(","));
        Map<String, Object> domains = new LinkedHashMap<>();
        for (String d : DNS_DOMAINS) {
            if (names.contains(d)) {
                Map<String, Object> ip = new LinkedHashMap<>();
                ip.put("ip", server.getAddress().getAddress().getHostAddress());
                ip.put("weight", "1");
                Map<String, Object> domain = new LinkedHashMap<>();
                domain.put("switch", "on");
                domain.put("ips", new Object[]{ip});
                domain.put("ttl", "600000");
                domains.put(d, domain);
            }
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("switch", "on");
        model.put("serverIp", dnsHost());
        model.put("domains", domains);
        return envelope(OK, "", model);
    }

    private List<Map<String, Object>> unread(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (m.get("userId").equals(user.userId) && Integer.valueOf(0).equals(m.get("readStatus"))) {
                Map<String, Object> copy = new LinkedHashMap<>(m);
                copy.remove("userId");
                list.add(copy);
            }
        }
        return list;
    }

    /** The rows of the table (tasks or approval groups) that are the user's in the store. */
    private static List<Map<String, Object>> ofUserInStore(List<Map<String, Object>> table, User user, long storeId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : table) {
            if (row.get("userId").equals(user.userId) && row.get("storeId").equals(storeId)) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.remove("userId");
                copy.remove("storeId");
                list.add(copy);
            }
        }
        return list;
    }

    private static Map<String, Object> task(String name, int priority, int count, String id) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("templateName", name);
        t.put("priority", priority);
        t.put("count", count);
        t.put("templateId", id);
        return t;
    }

    private List<Map<String, Object>> storesOf(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : stores) {
            for (long id : user.storeIds) {
                if (s.get("id").equals(id)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private Map<String, Object> userInfo(User user, String token) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("userId", user.userId);
        inner.put("userName", user.name);
        inner.put("phoneNo", user.phone);
        inner.put("venderId", user.venderId);
        inner.put("venderName", venders.get(user.venderId));
        inner.put("userAvatar", user.avatar);
        inner.put("hrsUserId", user.hrsUserId);
        inner.put("companyId", user.companyId);
        inner.put("roleList", new ArrayList<>());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token);
        info.put("userInfo", inner);
        info.put("cookieInfos", new ArrayList<>());
        return info;
    }

    private User find(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.loginNo) || account.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("success", OK.equals(code));
        m.put("data", data);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return form;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    form.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
