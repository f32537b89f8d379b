package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Stand-in for the POS sub-app's servers (outergopos): the POS server (login, device query, cart
 * pricing, order and pay result) and the two open-proxy services it names. In-memory data with the
 * real rules: the login payload is decrypted with the server's RSA private key and the password
 * checked; the device request's signature is checked against the product's secret; a ware code
 * finds its ware or is refused; a cart total is computed from its items (no promotions: it is the
 * amount to pay); a pay result is found by its cart id, and answers "0000" with the order (its wares,
 * amount and pay type) only once the cart is paid; carry-out records are those of the request's
 * vendor, store, user and dates. Answers are {"code","message","data"} with "0000" for success.
 */
public final class PosBackend {
    public static final String OK = "0000";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALX1v0lnC6XxCkc0Plu8UUcM34ioUsdwSUU6WWgVymxmGLfJEXqOzU554bNF5X8ehYkswky1DZHuQ2uqTNuZJ4W9zrGQfDLNg9Bw5c165DP71FOlJxiPdCxDQS1+IMElMIga4QkIXBr7f2uis3OxQZK+hfKBpqOjBlb9ptPzo1sLAgMBAAECgYEArf3WMs85AS1SwbGAK2IQahsyKE+kEBcbyPm5gmDL1glue1blwsaIJRFAs5cTkxFRaVEGXikGV9N4XpxSr+1sLsbJpZT950HX4zkpwIB7gwwk3uLkq3ceFkHegOzKunf1nnnQr1Lw7lBr7LWVfJU7ftcgo/tbfMdkes0xn9AwuOkCQQDfNP4oKvN7ZkpXce5HF61nwIW8BEC6UR9bEBg1ztYG+ch8eTIDXL347XCPbrwHaSKIx1GNmRCV21N/QXx6yiNFAkEA0LFq1ErXRlIzYmmO9Df3IMScWwFs9qo/tIhgzmwn5rnN7l7ZG8h3h2qNDb6dnTCGUvSCsv8CsoG16kwsZ13CDwJAafAb5PKlx17AUAqZ/hIF0mV008zs78FK8YyNARTfTkZFWpanHyNoYvpG3zy+b4H9yw9W7K7GSWnkklSBgUHpRQJAS5SlowMD2iT1FSQzsMEAEG8ETXVDuEXKUqC9pqTHAqmyKi1Rpd1BZNqzARJS1NX5H9wL5bWzjWCquJMj1b/AAwJAHctzNPKkgJZj1SkTArBng1qaizIws0QUnsPpMj5HiASDLSYV76OR84Cp1gtsYBITIplqoMqQTfV2DK4CeBSZlw==";

    private final Gson gson = new Gson();
    private final Map<String, String[]> users = new LinkedHashMap<>();          // mobile -> pwd, userId
    private final Map<String, String> products = new LinkedHashMap<>();        // productKey -> secret
    private final Map<String, Object[]> wares = new LinkedHashMap<>();         // code -> name, price (fen)
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();      // cartId -> its order
    private final List<JsonObject> outBacks = new ArrayList<>();
    private final AtomicInteger cartSeq = new AtomicInteger();

    public PosBackend() {
        users.put("13800000000", new String[]{"pos-pass-1", "7001"});
        products.put("YOUR_PRODUCT_KEY", "YOUR_PRODUCT_SECRET");
        wares.put("6901234567892", new Object[]{"矿泉水 550ml", 200L});
        wares.put("6920000000017", new Object[]{"牛奶 250ml", 350L});
        long now = new Date().getTime();
        for (int i = 1; i <= 32; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("outBackNo", "OB2026120" + i);
            o.addProperty("creatorName", "店员" + i);
            o.addProperty("created", now - (33 - i) * 60000L);
            o.addProperty("venderId", "1");
            o.addProperty("storeId", "101");
            o.addProperty("userId", "10001");
            outBacks.add(o);
        }
    }

    /** Mounts the POS paths on a server; the open-proxy services go under /app/proxy/rdp-. */
    public void install(HttpServer server) {
        for (String path : new String[]{"/login", "/device/", "/cart/", "/app/proxy/rdp-"}) {
            server.createContext(path, this::handle);
        }
    }

    /** The cart of the latest order, whose QR code a customer pays. */
    public String lastCartId() {
        return "C" + cartSeq.get();
    }

    /** What the customer's payment does: the cart is paid, the way the customer chose. */
    public void pay(String cartId, String payType) {
        orders.get(cartId).addProperty("payType", payType);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            answer = route(ex.getRequestURI().getPath(), params(ex));
        } catch (RuntimeException e) {
            answer = fail("9999", "bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(String path, JsonObject p) {
        switch (path) {
            case "/login":
                return login(p);
            case "/device/queryDevice":
                return queryDevice(p);
            case "/cart/minigo/wares/get":
                return priceCart(p, false);
            case "/cart/outergo/add":
            case "/cart/priberix/add":
                return priceCart(p, true);
            case "/cart/pay/result":
                return payResult(p.get("cartId").getAsString());
            case "/app/proxy/rdp-config-api-RdpConfigQueryService-queryLatestConfig":
                JsonObject sale = new JsonObject();
                sale.addProperty("elementKey", "showOutOrderEnter");
                sale.addProperty("elementName", "携出单入口");
                sale.addProperty("elementValue", true);
                return ok(sale);
            case "/app/proxy/rdp-requisition-api-RdpOutBackService-queryOutBack":
                return outBacks(p);
            default:
                return fail("404", "no such path " + path);
        }
    }

    private JsonObject login(JsonObject p) {
        JsonObject info;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(p.get("data").getAsString()));
            info = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return fail("1002", "登录信息无法解密");
        }
        String[] user = users.get(info.get("mobile").getAsString());
        if (user == null || !user[0].equals(info.get("pwd").getAsString())) {
            return fail("1001", "账号或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("mobile", info.get("mobile").getAsString());
        data.addProperty("userId", Long.parseLong(user[1]));
        return ok(data);
    }

    private JsonObject queryDevice(JsonObject p) {
        String secret = products.get(p.get("productKey").getAsString());
        String code = p.has("externalCode") ? p.get("externalCode").getAsString() : "";
        if (secret == null || !md5Upper(p.get("productKey").getAsString() + code + secret).equals(p.get("sign").getAsString())) {
            return fail("2001", "设备签名错误");
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", 501L);
        device.addProperty("name", "POS-" + code);
        device.addProperty("storeId", "1001");
        device.addProperty("storeName", "示例门店");
        device.addProperty("vendorId", "1");
        device.addProperty("vendorName", "示例商家");
        device.addProperty("externalCode", code);
        JsonObject data = new JsonObject();
        data.add("deviceVo", device);
        return ok(data);
    }

    private JsonObject priceCart(JsonObject p, boolean order) {
        JsonArray inputs = JsonParser.parseString(p.get("wareInputsStr").getAsString()).getAsJsonArray();
        JsonArray wareList = new JsonArray();
        JsonArray failures = new JsonArray();
        JsonArray orderWares = new JsonArray();
        long total = 0;
        int count = 0;
        for (JsonElement e : inputs) {
            JsonObject in = e.getAsJsonObject();
            String code = in.get("wareCode").getAsString();
            int n = in.get("count").getAsInt();
            Object[] ware = wares.get(code);
            if (ware == null) {
                JsonObject f = new JsonObject();
                f.addProperty("wareCode", code);
                f.addProperty("name", in.has("wareName") ? in.get("wareName").getAsString() : code);
                f.addProperty("count", n);
                f.addProperty("failureMsg", "商品不存在");
                f.addProperty("shortDisplayMsg", "商品不存在");
                failures.add(f);
                continue;
            }
            long price = (Long) ware[1];
            JsonObject w = new JsonObject();
            w.addProperty("wareCode", code);
            w.addProperty("name", (String) ware[0]);
            w.addProperty("count", n);
            w.addProperty("unitOriginPrice", price);
            w.addProperty("originPrice", price * n);
            w.addProperty("calcDiscountPrice", price * n);
            w.addProperty("unitSingleDiscountPrice", price);
            w.addProperty("singleDiscountPrice", price * n);
            w.addProperty("singleVendorDivstradeDiscountPirce", 0L);
            if (in.has("uuid")) {
                w.add("uuid", in.get("uuid"));
            }
            wareList.add(w);
            JsonObject ow = new JsonObject();
            ow.addProperty("itemNum", code);
            ow.addProperty("wareName", (String) ware[0]);
            ow.addProperty("wareNum", n);
            orderWares.add(ow);
            total += price * n;
            count += n;
        }
        JsonObject group = new JsonObject();
        group.add("wareList", wareList);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject cart = new JsonObject();
        cart.add("wareGroupList", groups);
        cart.add("failureWareList", failures);
        cart.addProperty("count", count);
        cart.addProperty("sum", count);
        cart.addProperty("originalPrice", total);
        cart.addProperty("calcDiscountPrice", total);
        cart.addProperty("discountPrice", total);
        cart.addProperty("itemVendorDivstradeDiscountPirce", 0L);
        cart.addProperty("exItemVendorDivstradeDiscountAmount", 0L);
        if (order) {
            if (failures.size() > 0 || count == 0) {
                return fail("3001", "购物车中有无法结算的商品");
            }
            int n = cartSeq.incrementAndGet();
            String cartId = "C" + n;
            JsonObject orderVo = new JsonObject();
            orderVo.addProperty("orderId", 900000L + n);
            orderVo.add("orderWareList", orderWares);
            orderVo.addProperty("wareSum", count);
            orderVo.addProperty("wareAmtDeductVenderPromotion", total);
            orderVo.addProperty("actualPayAmount", total);
            orders.put(cartId, orderVo);
            cart.addProperty("cartId", cartId);
            cart.addProperty("qrUrl", "pay://" + cartId + "?amount=" + total);
        }
        return ok(cart);
    }

    private JsonObject payResult(String cartId) {
        JsonObject orderVo = orders.get(cartId);
        if (orderVo == null) {
            return fail("3002", "订单不存在");
        }
        if (!orderVo.has("payType")) {
            return fail("3003", "等待支付");
        }
        JsonObject result = new JsonObject();
        result.addProperty("cartId", cartId);
        result.add("orderVo", orderVo);
        return ok(result);
    }

    private JsonObject outBacks(JsonObject p) {
        int page = Integer.parseInt(p.get("pageNo").getAsString());
        int size = Integer.parseInt(p.get("pageSize").getAsString());
        long start = time(p, "startDate");
        long end = time(p, "endDate");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : outBacks) {
            long created = o.get("created").getAsLong();
            if (same(o, p, "venderId") && same(o, p, "storeId") && (!p.has("userId") || same(o, p, "userId"))
                    && created >= start && created <= end) {
                found.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        return ok(data);
    }

    private static boolean same(JsonObject record, JsonObject request, String key) {
        return request.has(key) && record.get(key).getAsString().equals(request.get(key).getAsString());
    }

    /** A request's date ("yyyy-MM-dd HH:mm:ss", to the second) as milliseconds. */
    private static long time(JsonObject request, String key) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request.get(key).getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("message", "success");
        o.add("data", data);
        return o;
    }

    private JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** Query, form and JSON bodies, read into one object of strings and values. */
    private JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        form(query, p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8.name()).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String text, JsonObject p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String md5Upper(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
