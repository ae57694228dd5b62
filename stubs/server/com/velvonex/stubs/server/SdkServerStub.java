/*
 * Plain stand-in of the SDK's server, which cannot be had here. It keeps accounts, codes, orders and
 * statistics in memory, answers from what it is sent ({"code":0,"msg":..,"data":..}, code 0 = done,
 * anything else refused) and prints each code or new password it "sends". Its web pay page (pay/web)
 * creates the order it is sent. It listens on 127.0.0.1 only.
 * Run: java ... com.velvonex.stubs.server.SdkServerStub [port]   (the settings use 18080)
 */
package com.velvonex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServerStub {

    public static final int DEFAULT_PORT = 18080;

    /** One account on the server. */
    static class UserRecord {
        String uid = String.valueOf(100000 + USER_IDS.nextInt(900000));
        String session = UUID.randomUUID().toString();
        String userName, email, tel, telCode, password, openid;
        int userType;
    }

    private static final Random USER_IDS = new Random();

    private final List<UserRecord> users = new CopyOnWriteArrayList<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> newPasswords = new ConcurrentHashMap<>();
    private final Map<String, String> deviceAccounts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> repairs = new ConcurrentHashMap<>();
    private final List<JsonObject> statistics = new CopyOnWriteArrayList<>();
    private final List<JsonObject> replenishments = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private HttpServer server;

    /** The default pay type answered by order/fetchAllPayments/: 210 native, 211 web. */
    public volatile int payType = 210;
    /** The user-center tabs order the server enables. */
    public volatile String[] tabs = {"personal", "naver", "faq", "customer"};

    public static void main(String[] args) throws Exception {
        new SdkServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDK server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    public SdkServerStub start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every "log" request's body, oldest first. */
    public List<JsonObject> statistics() {
        return statistics;
    }

    public List<JsonObject> replenishments() {
        return replenishments;
    }

    public JsonObject order(String orderSn) {
        return orders.get(orderSn);
    }

    /** The Base64 account list a device uploaded, or null. */
    public String accountsOf(String deviceId) {
        return deviceAccounts.get(deviceId);
    }

    /** The last code sent to an e-mail address or phone number. */
    public String codeFor(String target) {
        return codes.get(target);
    }

    /** The last password forgetPassword gave an e-mail address. */
    public String newPasswordFor(String email) {
        return newPasswords.get(email);
    }

    /** Sets the answer of order/getRepairOrderInfo for an order, in the server's own fields. */
    public void putRepairOrder(String orderSn, JsonObject repair) {
        repairs.put(orderSn, repair);
    }

    private void handle(HttpExchange exchange) {
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.equals("pay/web")) {
                webPay(exchange);
                return;
            }
            JsonObject body = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            answer = route(path, body);
        } catch (Exception e) {
            answer = refuse("bad request: " + e);
        }
        send(exchange, "application/json", new Gson().toJson(answer));
    }

    private static void send(HttpExchange exchange, String type, String text) {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /**
     * The web pay page: creates the order sent in the "order" query parameter, as order/create
     * does, and shows its product and amount.
     */
    private void webPay(HttpExchange exchange) {
        String page;
        try {
            String order = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("order=")) {
                    order = URLDecoder.decode(pair.substring(6), "UTF-8");
                }
            }
            JsonObject body = JsonParser.parseString(order).getAsJsonObject();
            String sn = createOrder(body);
            JsonObject repair = repairs.get(sn);
            page = "<html><body><h1>" + escape(repair.get("goods_name").getAsString()) + "</h1><p>"
                    + escape(repair.get("money").getAsString() + " " + repair.get("money_type").getAsString())
                    + "</p><p>訂單 " + sn + "</p></body></html>";
        } catch (Exception e) {
            page = "<html><body><p>bad request</p></body></html>";
        }
        send(exchange, "text/html", page);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject route(String path, JsonObject body) {
        JsonObject user = obj(body, "user");
        JsonObject verify = obj(body, "verify");
        switch (path) {
            case "verify":
                return sendCode(str(user, "email"));
            case "tel/verify/code":
                return sendCode(str(user, "tel"));
            case "register":
                return register(user, verify);
            case "authorize":
                return login(body, user);
            case "randomUser":
            case "oauth/japan/randomUser":
                return guest();
            case "changePassword":
            case "changePasswordV2":
                return changePassword(user);
            case "forgetPassword":
                return resetPassword(str(user, "email"));
            case "tel/update":
                return bind(user, verify, str(user, "tel"), true);
            case "emailOperate":
                return bind(user, verify, str(user, "email"), false);
            case "bindAccount":
                return bindAccount(user);
            case "account/getAccount":
                return getAccount(body);
            case "account/saveAccount":
                deviceAccounts.put(str(obj(body, "device"), "device_id"), str(body, "accounts"));
                return done("ok", null);
            case "log":
                statistics.add(body);
                return done("ok", null);
            case "suspendTab/getServiceEmail":
                return done("ok", data("email", "service@velvonex.example"));
            case "suspendTab/obtain":
                return tabs();
            case "suspendTab/faq":
                return faq();
            default:
                return payRoute(path, body);
        }
    }

    private JsonObject payRoute(String path, JsonObject body) {
        JsonObject product = obj(body, "game_product");
        String orderSn = str(obj(body, "order"), "order_sn");
        switch (path) {
            case "order/fetchAllPayments":
                if (session(obj(body, "user")) == null) {
                    return refuse("請先登入");
                }
                JsonObject type = data("pay_type", payType);
                type.addProperty("web_pay_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/web");
                return done("ok", type);
            case "order/create":
                return done("ok", data("order_sn", createOrder(body)));
            case "order/productIdMapping":
                return done("ok", data("channel_product_id", "velvonex." + str(product, "product_id")));
            case "order/sdkNotify":
            case "midas/saveOrderStatus": {
                JsonObject order = orders.get(orderSn);
                if (order == null) {
                    return refuse("訂單不存在");
                }
                order.addProperty("status", "paid");
                return done("ok", data("order_sn", orderSn));
            }
            case "order/getRepairOrderInfo": {
                JsonObject repair = repairs.get(orderSn);
                return repair == null ? refuse("訂單不存在") : done("ok", repair);
            }
            case "midas/additionalOrder":
                replenishments.add(body);
                return done("ok", null);
            default:
                return refuse("unknown api " + path);
        }
    }

    private String createOrder(JsonObject body) {
        String sn = "VX" + System.nanoTime();
        JsonObject order = body.deepCopy();
        order.addProperty("status", "created");
        orders.put(sn, order);
        repairs.put(sn, repairView(body));
        return sn;
    }

    /** An order in the server's repair fields; money is in currency units, the SDK's amount in hundredths. */
    private static JsonObject repairView(JsonObject body) {
        JsonObject product = obj(body, "game_product");
        JsonObject role = obj(body, "role");
        JsonObject repair = new JsonObject();
        repair.addProperty("money", String.valueOf(Double.parseDouble(str(product, "currency_amount")) / 100));
        repair.addProperty("pay_type", str(obj(body, "payments_channel"), "payments_channel_id"));
        repair.addProperty("goods_id", str(product, "product_id"));
        repair.addProperty("goods_name", str(product, "product_name"));
        repair.addProperty("cp_trade_sn", str(product, "out_trade_no"));
        repair.addProperty("game_url", str(product, "request_url"));
        repair.addProperty("money_type", str(product, "currency_code"));
        repair.addProperty("game_role_id", str(role, "role_id"));
        repair.addProperty("game_role_name", str(role, "role_name"));
        repair.addProperty("role_server_id", str(role, "role_server_id"));
        return repair;
    }

    private JsonObject sendCode(String target) {
        if (target.isEmpty()) {
            return refuse("缺少信箱或手機號碼");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[server stand-in] code for " + target + ": " + code);
        return done("驗證碼已發送", null);
    }

    private boolean codeMatches(String target, JsonObject verify) {
        String code = codes.get(target);
        return code != null && code.equals(str(verify, "code"));
    }

    private JsonObject register(JsonObject user, JsonObject verify) {
        boolean tel = "tel".equals(str(verify, "way"));
        String target = str(user, tel ? "tel" : "email");
        if (!codeMatches(target, verify)) {
            return refuse("驗證碼錯誤");
        }
        if (find(u -> target.equals(tel ? u.tel : u.email)) != null) {
            return refuse("此帳號已註冊");
        }
        UserRecord record = new UserRecord();
        record.userType = tel ? 8 : 0;
        record.userName = target;
        record.email = tel ? "" : target;
        record.tel = tel ? target : "";
        record.telCode = str(user, "tel_code");
        record.password = str(user, "password");
        users.add(record);
        codes.remove(target);
        return done("註冊成功", userData(record));
    }

    private JsonObject login(JsonObject body, JsonObject user) {
        int type = user.has("user_type") ? user.get("user_type").getAsInt() : 0;
        UserRecord record;
        if (type >= 2 && type <= 7) {
            String openid = str(user, "openid");
            if (openid.isEmpty()) {
                return refuse("缺少第三方帳號");
            }
            record = find(u -> u.userType == type && openid.equals(u.openid));
            if (record == null) {
                record = new UserRecord();
                record.userType = type;
                record.openid = openid;
                record.userName = str(user, "user_name").isEmpty() ? openid : str(user, "user_name");
                users.add(record);
            }
        } else {
            String name = type == 8 ? str(user, "tel") : str(user, "user_name");
            record = find(u -> name.equals(type == 8 ? u.tel : u.userName) || (type == 0 && name.equals(u.email)));
            if (record == null) {
                return refuse("帳號不存在");
            }
            if (!record.password.equals(str(user, "password"))) {
                return refuse("密碼錯誤");
            }
        }
        record.session = UUID.randomUUID().toString();
        return done("登入成功", userData(record));
    }

    private JsonObject guest() {
        UserRecord record = new UserRecord();
        record.userType = 1;
        record.userName = "guest" + record.uid;
        record.password = UUID.randomUUID().toString().replace("-", "");
        users.add(record);
        return done("ok", userData(record));
    }

    private JsonObject changePassword(JsonObject user) {
        UserRecord record = session(user);
        if (record == null) {
            String name = str(user, "user_type").equals("8") ? str(user, "tel") : str(user, "user_name");
            record = find(u -> name.equals(u.userName) || name.equals(u.tel) || name.equals(u.email));
        }
        if (record == null || !record.password.equals(str(user, "password"))) {
            return refuse("原密碼錯誤");
        }
        record.password = str(user, "new_password");
        return done("密碼已修改", userData(record));
    }

    /** Gives the account a new password, prints it as the mail would carry it, and keeps its MD5. */
    private JsonObject resetPassword(String email) {
        UserRecord record = find(u -> email.equals(u.email));
        if (email.isEmpty() || record == null) {
            return refuse("此信箱尚未註冊");
        }
        String password = String.format("%08d", random.nextInt(100000000));
        newPasswords.put(email, password);
        record.password = md5(password);
        System.out.println("[server stand-in] new password for " + email + ": " + password);
        return done("密碼重設信已寄出", null);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject bind(JsonObject user, JsonObject verify, String target, boolean tel) {
        UserRecord record = session(user);
        if (record == null) {
            return refuse("請先登入");
        }
        if (!codeMatches(target, verify)) {
            return refuse("驗證碼錯誤");
        }
        if (tel) {
            record.tel = target;
            record.telCode = str(user, "tel_code");
        } else {
            record.email = target;
        }
        codes.remove(target);
        return done("綁定成功", userData(record));
    }

    private JsonObject bindAccount(JsonObject user) {
        UserRecord record = session(user);
        if (record == null) {
            return refuse("請先登入");
        }
        record.email = str(user, "email");
        record.userName = record.email;
        record.password = str(user, "password");
        record.userType = 0;
        return done("綁定成功", userData(record));
    }

    private JsonObject getAccount(JsonObject body) {
        String accounts = deviceAccounts.get(str(obj(body, "device"), "device_id"));
        return accounts == null ? refuse("沒有帳號紀錄") : done("ok", data("accounts", accounts));
    }

    private JsonObject tabs() {
        JsonArray list = new JsonArray();
        for (String tab : tabs) {
            list.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("tabs", list);
        return done("ok", data);
    }

    private JsonObject faq() {
        JsonArray list = new JsonArray();
        String[][] items = {{"如何綁定手機？", "在個人中心點選綁定手機，輸入簡訊驗證碼即可。"},
                {"忘記密碼怎麼辦？", "在登入頁點選忘記密碼，依信件重設。"}};
        for (String[] item : items) {
            JsonObject row = data("question", item[0]);
            row.addProperty("answer", item[1]);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return done("ok", data);
    }

    private UserRecord session(JsonObject user) {
        String uid = str(user, "user_id");
        String token = str(user, "access_token");
        return find(u -> u.uid.equals(uid) && u.session.equals(token));
    }

    private UserRecord find(java.util.function.Predicate<UserRecord> test) {
        for (UserRecord record : users) {
            if (test.test(record)) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject userData(UserRecord record) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", record.uid);
        data.addProperty("access_token", record.session);
        data.addProperty("user_name", record.userName);
        data.addProperty("nick_name", record.userName);
        data.addProperty("email", record.email);
        data.addProperty("tel", record.tel);
        data.addProperty("tel_code", record.telCode);
        data.addProperty("user_type", record.userType);
        data.addProperty("openid", record.openid);
        data.addProperty("password", record.password);
        return data;
    }

    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        data.add(key, new Gson().toJsonTree(value));
        return data;
    }

    private static JsonObject done(String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject refuse(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject obj(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
