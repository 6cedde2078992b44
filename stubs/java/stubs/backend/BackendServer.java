package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's API server (config.glx and every endpoint that the config names) and for
 * the game server's app config (/v1/{flag}/appConfig), on the loopback address. It keeps accounts,
 * tokens and transactions in memory: register stores the account, login checks the password, quick
 * play and the social logins make or find their account, logout ends the token, sync turns a
 * device account into a named one, a transaction is charged once. The config, the packages, the
 * ads and the app config come from stub-data.json. Answers are {"r": ...}; errors are HTTP 400 with
 * {"m": message}.
 */
public final class BackendServer {
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private final JsonArray trackedPurchases = new JsonArray();
    private HttpServer server;
    private ExecutorService executor;
    private volatile long packageListDelay;

    public BackendServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The SDK config it serves; a run may change it before the app loads it. */
    public JsonObject config() {
        return data.getAsJsonObject("config");
    }

    /** Answers the package list this much later, as a slow network would; other requests go on meanwhile. */
    public void delayPackageList(long millis) {
        packageListDelay = millis;
    }

    public JsonArray trackedPurchases() {
        return trackedPurchases;
    }

    /** Starts on a free loopback port and returns the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        JsonObject answer = new JsonObject();
        if (packageListDelay > 0 && path.equals(config().get("urlIAPDefinePackage").getAsString())) {
            try {
                Thread.sleep(packageListDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            synchronized (this) {
                if (path.matches("v1/[^/]+/appConfig")) {
                    answer.addProperty("code", 0);
                    answer.add("data", data.get("appConfig"));
                } else {
                    answer.add("r", route(path, parseForm(body)));
                }
            }
        } catch (Failure failure) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("m", failure.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, Map<String, String> form) {
        if (path.equals("config.glx")) {
            return config();
        }
        String endpoint = null;
        for (Map.Entry<String, JsonElement> entry : config().entrySet()) {
            if (entry.getValue().isJsonPrimitive() && path.equals(entry.getValue().getAsString())) {
                endpoint = entry.getKey();
            }
        }
        if (endpoint == null) {
            throw new Failure("Không có API " + path);
        }
        switch (endpoint) {
            case "user_Login": {
                JsonObject account = byField("userName", form.get("UserName"));
                if (account == null || !form.get("Password").equals(account.get("password").getAsString())) {
                    throw new Failure("Sai tài khoản hoặc mật khẩu");
                }
                return session(account);
            }
            case "user_Register": {
                String userName = required(form, "UserName");
                if (byField("userName", userName) != null) {
                    throw new Failure("Tài khoản đã tồn tại");
                }
                JsonObject account = newAccount(userName, 1);
                account.addProperty("password", required(form, "Password"));
                account.addProperty("email", form.get("Email"));
                account.addProperty("primaryMobile", form.get("PrimaryMobile"));
                account.addProperty("address", form.get("Address"));
                account.addProperty("birthDay", form.get("Birthday"));
                return session(account);
            }
            case "user_RegisterDevice": {
                String deviceID = required(form, "DeviceID");
                JsonObject account = byField("deviceID", deviceID);
                if (account == null) {
                    account = newAccount("dv." + (accounts.size() + 1), 0);
                    account.addProperty("deviceID", deviceID);
                }
                return session(account);
            }
            case "user_FaceBookLogin":
                required(form, "FacebookToken");
                return session(social("fbId", "fb.", required(form, "FacebookID")));
            case "user_GoogleLogin":
                required(form, "GoogleToken");
                return session(social("ggId", "gg.", required(form, "GoogleID")));
            case "user_Logout":
                userOf(form);
                tokens.remove(form.get("AccessToken"));
                return new JsonPrimitive(true);
            case "user_GetByToken":
                return publicUser(userOf(form), form.get("AccessToken"));
            case "user_LostPassword": {
                String account = required(form, "Account");
                for (JsonObject user : accounts.values()) {
                    if (account.equals(text(user, "email")) || account.equals(text(user, "userName"))
                            || account.equals(text(user, "primaryMobile"))) {
                        return new JsonPrimitive(true);
                    }
                }
                throw new Failure("Không tìm thấy tài khoản với " + account);
            }
            case "user_SynDevice_FromUser": {
                JsonObject account = deviceAccount(form);
                String userName = required(form, "UserName");
                if (byField("userName", userName) != null) {
                    throw new Failure("Tài khoản đã tồn tại");
                }
                account.addProperty("userName", userName);
                account.addProperty("password", required(form, "Password"));
                account.addProperty("email", form.get("Email"));
                account.addProperty("primaryMobile", form.get("PrimaryMobile"));
                account.addProperty("isSyn", 1);
                return session(account);
            }
            case "user_SynDevice_FromFacebook":
                return session(link(deviceAccount(form), "fbId", "fb.", required(form, "FacebookID")));
            case "user_SynDevice_FromGoogle":
                return session(link(deviceAccount(form), "ggId", "gg.", required(form, "GoogleID")));
            case "urlIAPDefinePackage":
                userOf(form);
                return data.get("packages");
            case "urlIAPCreateTransStore": {
                JsonObject user = userOf(form);
                JsonObject pack = findPackage(required(form, "PackageID"));
                JsonObject transaction = new JsonObject();
                transaction.addProperty("transactionID", "T" + (transactions.size() + 1));
                transaction.addProperty("packageID", pack.get("packageID").getAsString());
                transaction.addProperty("storeProductID", pack.get("productIDStore").getAsString());
                transaction.addProperty("askUseCoin", text(pack, "askUseCoin"));
                transaction.addProperty("userId", user.get("userId").getAsString());
                transaction.addProperty("charged", false);
                transactions.put(transaction.get("transactionID").getAsString(), transaction);
                return transaction;
            }
            case "urlIAPChargeToGame":
                return charge(form);
            case "urlIAPTracker":
                trackedPurchases.add(JsonParser.parseString(required(form, "Data")));
                return new JsonObject();
            case "get_Ads": {
                JsonArray zone = data.getAsJsonObject("ads").getAsJsonArray(required(form, "ZoneID"));
                if (zone == null) {
                    throw new Failure("Không có quảng cáo cho vùng " + form.get("ZoneID"));
                }
                JsonArray skipped = JsonParser.parseString(form.getOrDefault("SkipAds", "[]")).getAsJsonArray();
                JsonArray ads = new JsonArray();
                for (JsonElement ad : zone) {
                    if (!skipped.contains(new JsonPrimitive(ad.getAsJsonObject().get("idAds").getAsString()))) {
                        ads.add(ad);
                    }
                }
                return ads;
            }
            default:
                throw new Failure("Không có API " + path);
        }
    }

    private JsonElement charge(Map<String, String> form) {
        JsonObject user = userOf(form);
        JsonObject transaction = transactions.get(required(form, "TransactionID"));
        if (transaction == null || !transaction.get("userId").getAsString().equals(user.get("userId").getAsString())) {
            throw new Failure("Không tìm thấy giao dịch");
        }
        if (transaction.get("charged").getAsBoolean()) {
            throw new Failure("Giao dịch đã được xử lý");
        }
        if (!transaction.get("packageID").getAsString().equals(form.get("PackageID"))) {
            throw new Failure("Gói nạp không khớp giao dịch");
        }
        boolean coin = "1".equals(form.get("UseCoin"));
        if (coin ? text(transaction, "askUseCoin").isEmpty() : !form.get("DataReceipt").startsWith("{")) {
            throw new Failure(coin ? "Gói này không trả bằng xu" : "Hoá đơn cửa hàng không hợp lệ");
        }
        transaction.addProperty("charged", true);
        JsonObject result = new JsonObject();
        result.addProperty("transactionID", transaction.get("transactionID").getAsString());
        result.addProperty("packageID", transaction.get("packageID").getAsString());
        result.addProperty("orderID", form.get("OrderID"));
        result.addProperty("serverID", form.get("ServerID"));
        result.addProperty("roleID", form.get("RoleID"));
        return result;
    }

    private JsonObject findPackage(String packageID) {
        for (JsonElement pack : data.getAsJsonArray("packages")) {
            if (packageID.equals(pack.getAsJsonObject().get("packageID").getAsString())) {
                return pack.getAsJsonObject();
            }
        }
        throw new Failure("Không tìm thấy gói nạp " + packageID);
    }

    private JsonObject social(String idField, String prefix, String id) {
        JsonObject account = byField(idField, id);
        return account != null ? account : link(newAccount(prefix + id, 1), idField, prefix, id);
    }

    private JsonObject link(JsonObject account, String idField, String prefix, String id) {
        JsonObject owner = byField(idField, id);
        if (owner != null && owner != account) {
            throw new Failure("Tài khoản mạng xã hội này đã được liên kết");
        }
        account.addProperty(idField, id);
        account.addProperty("userName", prefix + id);
        account.addProperty("isSyn", 1);
        return account;
    }

    /** The quick-play account of the device, while it is not yet synced. */
    private JsonObject deviceAccount(Map<String, String> form) {
        JsonObject account = byField("deviceID", required(form, "DeviceID"));
        if (account == null || account.get("isSyn").getAsInt() != 0) {
            throw new Failure("Không có tài khoản chơi ngay cần liên kết");
        }
        return account;
    }

    private JsonObject newAccount(String userName, int isSyn) {
        JsonObject account = new JsonObject();
        String userId = String.valueOf(100000 + accounts.size() + 1);
        account.addProperty("userId", userId);
        account.addProperty("userName", userName);
        account.addProperty("displayName", userName);
        account.addProperty("isSyn", isSyn);
        accounts.put(userId, account);
        return account;
    }

    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.get("userId").getAsString());
        return publicUser(account, token);
    }

    private JsonObject publicUser(JsonObject account, String token) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        user.remove("deviceID");
        user.addProperty("accessToken", token);
        return user;
    }

    private JsonObject userOf(Map<String, String> form) {
        String userId = tokens.get(form.get("AccessToken"));
        if (userId == null) {
            throw new Failure("Phiên đăng nhập đã hết hạn");
        }
        return accounts.get(userId);
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject account : accounts.values()) {
            if (value != null && value.equals(text(account, field))) {
                return account;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String required(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.isEmpty()) {
            throw new Failure("Thiếu " + field);
        }
        return value;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }
}
