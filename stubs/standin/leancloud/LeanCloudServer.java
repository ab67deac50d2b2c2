/*
 * LeanCloud backend stand-in written for this project (stubs/standin/leancloud): a small HTTP
 * server on loopback answering the REST calls of the SDK replacement (stubs/com/avos/avoscloud)
 * from its own data: seed.json beside this file and each area's seed-<area>.json, plus what the
 * app writes (kept in memory).
 * Users (sign-up, login by phone and password, SMS codes made here and printed to the log,
 * password change, fetch, save), objects and queries by class name, files, installations, pushes
 * (kept as _Notification objects until the app's push channel, GET push/pending, takes them) and
 * functions/<name> (see CloudFunctions).
 * Errors are {"code":..,"error":..} with LeanCloud's codes and HTTP status 400 (404 for a missing
 * object, file or function); so is a cloud function's reply whose code is not 0.
 *
 * Run: java -cp target/classes:<gson jar> standin.leancloud.LeanCloudServer [port] [seed.json]
 * In tests: LeanCloudServer server = new LeanCloudServer(); int port = server.start(0); ... server.stop();
 */
package standin.leancloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class LeanCloudServer {
    public static final int DEFAULT_PORT = 8870;
    public static final String DEFAULT_SEED = "stubs/standin/leancloud/seed.json";
    static final String USER = "_User";
    /** SMS codes stay valid this long; at most SMS_LIMIT codes go to one number in SMS_WINDOW. */
    static final long SMS_VALIDITY = 10 * 60 * 1000L;
    static final long SMS_WINDOW = 30 * 60 * 1000L;
    static final int SMS_LIMIT = 2;

    /** A LeanCloud error: sent as {"code":..,"error":..} with an HTTP error status. */
    public static class CloudException extends Exception {
        final int code;

        public CloudException(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    private static final class SmsCode {
        final String code;
        final String purpose;
        final long time;

        SmsCode(String code, String purpose, long time) {
            this.code = code;
            this.purpose = purpose;
            this.time = time;
        }
    }

    private final Map<String, Map<String, JsonObject>> classes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<SmsCode>> smsCodes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private final String seedPath;
    private HttpServer httpServer;

    public LeanCloudServer() {
        this(System.getProperty("leancloud.seed", DEFAULT_SEED));
    }

    public LeanCloudServer(String seedPath) {
        this.seedPath = seedPath;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LeanCloudServer server = args.length > 1 ? new LeanCloudServer(args[1]) : new LeanCloudServer();
        server.start(port);
    }

    /** Loads the seed and listens on 127.0.0.1:port (0: any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        loadSeed();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "leancloud-standin");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
        log("listening on " + getUrl());
        return getPort();
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            ((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdownNow();
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The lines this server printed, oldest first (SMS codes among them). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[leancloud] " + line);
    }

    private void loadSeed() throws IOException {
        classes.clear();
        files.clear();
        smsCodes.clear();
        File seed = new File(seedPath);
        if (!seed.isFile()) {
            log("no seed file at " + seed.getAbsolutePath());
            return;
        }
        loadSeed(seed);
        // each area's data beside it: seed-<area>.json
        File[] areas = seed.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (areas != null) {
            Arrays.sort(areas);
            for (File area : areas) {
                loadSeed(area);
            }
        }
    }

    private void loadSeed(File seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (!entry.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject().deepCopy();
                if (USER.equals(entry.getKey()) && !object.has("sessionToken")) {
                    object.addProperty("sessionToken", token());
                }
                create(entry.getKey(), object);
            }
        }
    }

    // ---- data, for the handlers and the cloud functions ----

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static long time(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(iso).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    public static JsonObject pointer(String className, String objectId) {
        JsonObject pointer = new JsonObject();
        pointer.addProperty("__type", "Pointer");
        pointer.addProperty("className", className);
        pointer.addProperty("objectId", objectId);
        return pointer;
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    /** Stores a new object (objectId, createdAt, updatedAt added when missing) and returns it. */
    public synchronized JsonObject create(String className, JsonObject fields) {
        JsonObject object = fields;
        if (!object.has("objectId")) {
            object.addProperty("objectId", newId());
        }
        String time = now();
        if (!object.has("createdAt")) {
            object.addProperty("createdAt", time);
        }
        if (!object.has("updatedAt")) {
            object.addProperty("updatedAt", object.get("createdAt").getAsString());
        }
        classes.computeIfAbsent(className, k -> new LinkedHashMap<>()).put(object.get("objectId").getAsString(), object);
        return object;
    }

    /** The stored object itself (changes to it are kept; call touch after), or null. */
    public synchronized JsonObject get(String className, String objectId) {
        Map<String, JsonObject> objects = classes.get(className);
        return objects == null || objectId == null ? null : objects.get(objectId);
    }

    public synchronized List<JsonObject> find(String className, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        Map<String, JsonObject> objects = classes.get(className);
        if (objects != null) {
            for (JsonObject object : objects.values()) {
                if (filter == null || filter.test(object)) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    /** Marks an object as changed now. */
    public void touch(JsonObject object) {
        object.addProperty("updatedAt", now());
    }

    public JsonObject findUserByPhone(String phone) {
        List<JsonObject> users = find(USER, u -> phone != null && u.has("mobilePhoneNumber")
                && phone.equals(u.get("mobilePhoneNumber").getAsString()));
        return users.isEmpty() ? null : users.get(0);
    }

    public JsonObject findUserBySession(String sessionToken) {
        List<JsonObject> users = find(USER, u -> sessionToken != null && u.has("sessionToken")
                && sessionToken.equals(u.get("sessionToken").getAsString()));
        return users.isEmpty() ? null : users.get(0);
    }

    /** A user as others see it: without password and session token. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("sessionToken");
        return copy;
    }

    /** Makes a 6-digit code for the phone, prints it to the log and keeps it for checkSmsCode. */
    public synchronized String sendSmsCode(String phone, String purpose) throws CloudException {
        long now = System.currentTimeMillis();
        List<SmsCode> sent = smsCodes.computeIfAbsent(phone, k -> new ArrayList<>());
        sent.removeIf(c -> now - c.time > SMS_WINDOW);
        if (sent.size() >= SMS_LIMIT) {
            throw new CloudException(601, "发送验证类短信已经超过30分钟内两条的限制");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sent.add(new SmsCode(code, purpose, now));
        log("SMS " + purpose + " code " + code + " to " + phone);
        return code;
    }

    /** True (and the code used up) when the code was sent to the phone for this purpose and is fresh. */
    public synchronized boolean checkSmsCode(String phone, String purpose, String code) {
        List<SmsCode> sent = smsCodes.get(phone);
        if (sent == null || code == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (SmsCode c : sent) {
            if (c.code.equals(code) && c.purpose.equals(purpose) && now - c.time <= SMS_VALIDITY) {
                sent.remove(c);
                return true;
            }
        }
        return false;
    }

    /** Installation with this id, made when missing. */
    public synchronized JsonObject installation(String installationId) {
        List<JsonObject> found = find("_Installation", i -> installationId.equals(i.get("installationId").getAsString()));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        JsonObject installation = new JsonObject();
        installation.addProperty("installationId", installationId);
        installation.addProperty("deviceType", "android");
        return create("_Installation", installation);
    }

    /** Pushes data (with its "action") to the user's installations but one; kept as _Notification. */
    public synchronized void push(String userId, JsonObject data, String exceptInstallationId) {
        for (JsonObject installation : find("_Installation", i -> i.has("user")
                && userId.equals(i.getAsJsonObject("user").get("objectId").getAsString()))) {
            String id = installation.get("installationId").getAsString();
            if (id.equals(exceptInstallationId)) {
                continue;
            }
            JsonObject notification = new JsonObject();
            notification.addProperty("installationId", id);
            notification.add("data", data.deepCopy());
            create("_Notification", notification);
            log("push to " + id + ": " + data);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                String id = path.substring("/files/".length()).split("/")[0];
                byte[] content;
                synchronized (this) {
                    content = files.get(id);
                }
                if (content == null) {
                    throw new CloudException(101, "File not found.");
                }
                String name = get("_File", id).get("name").getAsString();
                type = URLConnection.guessContentTypeFromName(name);
                reply = content;
                if (type == null) {
                    type = "application/octet-stream";
                }
            } else if (path.startsWith("/1.1/")) {
                JsonObject result;
                synchronized (this) {
                    result = route(exchange, exchange.getRequestMethod(), path.substring(5));
                }
                if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/1.1/users")
                        || path.matches("/1.1/classes/[^/]+") || path.startsWith("/1.1/files/"))) {
                    status = 201;
                }
                if (path.startsWith("/1.1/functions/") && result.has("code") && result.get("code").getAsInt() != 0) {
                    status = 400;
                }
                reply = result.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new CloudException(404, "Not found.");
            }
        } catch (CloudException e) {
            status = e.code == 101 || e.code == 141 || e.code == 404 ? 404 : 400;
            reply = CloudFunctions.fail(e.code, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + e.code + " " + e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = CloudFunctions.fail(107, "Malformed request: " + e).toString().getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject route(HttpExchange exchange, String method, String path) throws CloudException, IOException {
        String[] parts = path.split("/");
        byte[] body = read(exchange.getRequestBody());
        String session = exchange.getRequestHeaders().getFirst("X-LC-Session");
        switch (parts[0]) {
            case "functions":
                return callFunction(parts[1], json(body), sessionUser(session));
            case "users":
                return users(method, parts, json(body), session);
            case "login":
                return login(json(body));
            case "requestMobilePhoneVerify":
                return requestCode(json(body), "verify");
            case "requestPasswordResetBySmsCode":
                return requestCode(json(body), "reset");
            case "verifyMobilePhone":
                return verifyMobilePhone(parts[1]);
            case "classes":
                return classes(method, parts, json(body), sessionUser(session));
            case "installations": {
                JsonObject fields = json(body);
                JsonObject installation = installation(fields.get("installationId").getAsString());
                fields.entrySet().forEach(e -> installation.add(e.getKey(), e.getValue()));
                touch(installation);
                return installation;
            }
            case "push":
                return pendingPushes(queryValue(exchange.getRequestURI().getQuery(), "installationId"));
            case "files":
                return upload(URLDecoder.decode(parts[1], "UTF-8"), body, exchange.getRequestURI().getQuery());
            default:
                throw new CloudException(404, "Not found.");
        }
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The user of a session token: null without one, error 211 for a token no user holds. */
    private JsonObject sessionUser(String session) throws CloudException {
        if (session == null || session.isEmpty()) {
            return null;
        }
        JsonObject user = findUserBySession(session);
        if (user == null) {
            throw new CloudException(211, "Could not find user.");
        }
        return user;
    }

    private JsonObject callFunction(String name, JsonObject params, JsonObject user) throws CloudException {
        CloudFunctions.CloudFunction function = CloudFunctions.get(name);
        if (function == null) {
            throw new CloudException(141, "Cloud function not found: " + name);
        }
        JsonObject reply = function.call(new CloudFunctions.Request(params, user, this));
        log("function " + name + " " + params + " -> " + reply);
        return reply;
    }

    private JsonObject users(String method, String[] parts, JsonObject body, String session) throws CloudException {
        if (parts.length == 1 && "POST".equals(method)) {
            return signUp(body);
        }
        JsonObject requester = sessionUser(session);
        JsonObject user = "me".equals(parts[1]) ? requester : get(USER, parts[1]);
        if (user == null) {
            throw new CloudException(211, "Could not find user.");
        }
        boolean self = requester != null && requester == user;
        if (parts.length == 3 && "updatePassword".equals(parts[2]) && "PUT".equals(method)) {
            if (!self) {
                throw new CloudException(206, "The user cannot be altered by a client without the session.");
            }
            if (!body.has("old_password") || !user.get("password").getAsString().equals(body.get("old_password").getAsString())) {
                throw new CloudException(210, "The username and password mismatch.");
            }
            user.addProperty("password", body.get("new_password").getAsString());
            user.addProperty("sessionToken", token());
            touch(user);
            log("password of " + user.get("objectId").getAsString() + " updated");
            return reply(user, "sessionToken", "updatedAt");
        }
        if ("GET".equals(method)) {
            return self ? user.deepCopy() : publicUser(user);
        }
        if ("PUT".equals(method)) {
            if (!self) {
                throw new CloudException(206, "The user cannot be altered by a client without the session.");
            }
            body.remove("password");
            body.remove("sessionToken");
            body.entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            touch(user);
            return reply(user, "updatedAt");
        }
        throw new CloudException(107, "Unsupported method.");
    }

    private static JsonObject reply(JsonObject object, String... keys) {
        JsonObject reply = new JsonObject();
        reply.add("objectId", object.get("objectId"));
        for (String key : keys) {
            reply.add(key, object.get(key));
        }
        return reply;
    }

    private JsonObject signUp(JsonObject body) throws CloudException {
        String username = body.has("username") ? body.get("username").getAsString() : "";
        if (username.isEmpty()) {
            throw new CloudException(200, "Username is missing or empty");
        }
        if (!body.has("password") || body.get("password").getAsString().isEmpty()) {
            throw new CloudException(201, "Password is missing or empty");
        }
        if (!find(USER, u -> username.equals(u.get("username").getAsString())).isEmpty()) {
            throw new CloudException(202, "Username has already been taken.");
        }
        String phone = body.has("mobilePhoneNumber") ? body.get("mobilePhoneNumber").getAsString() : null;
        if (phone != null && findUserByPhone(phone) != null) {
            throw new CloudException(214, "Mobile phone number has already been taken.");
        }
        body.addProperty("mobilePhoneVerified", false);
        body.addProperty("sessionToken", token());
        JsonObject user = create(USER, body);
        log("user " + username + " signed up");
        if (phone != null) {
            // a phone sign-up gets its verification code at once (RegisterFragment says it was sent)
            sendSmsCode(phone, "verify");
        }
        return reply(user, "createdAt", "sessionToken");
    }

    private JsonObject login(JsonObject body) throws CloudException {
        JsonObject user = body.has("mobilePhoneNumber") ? findUserByPhone(body.get("mobilePhoneNumber").getAsString()) : null;
        if (user == null) {
            throw new CloudException(211, "Could not find user.");
        }
        if (!body.has("password") || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
            throw new CloudException(210, "The username and password mismatch.");
        }
        if (!user.has("mobilePhoneVerified") || !user.get("mobilePhoneVerified").getAsBoolean()) {
            throw new CloudException(215, "Mobile phone number isn't verified.");
        }
        log("user " + user.get("username").getAsString() + " logged in");
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        return reply;
    }

    private JsonObject requestCode(JsonObject body, String purpose) throws CloudException {
        String phone = body.has("mobilePhoneNumber") ? body.get("mobilePhoneNumber").getAsString() : null;
        if (findUserByPhone(phone) == null) {
            throw new CloudException(213, "Could not find user with the mobile phone number.");
        }
        sendSmsCode(phone, purpose);
        return new JsonObject();
    }

    private JsonObject verifyMobilePhone(String code) throws CloudException {
        for (JsonObject user : find(USER, u -> u.has("mobilePhoneNumber"))) {
            if (checkSmsCode(user.get("mobilePhoneNumber").getAsString(), "verify", code)) {
                user.addProperty("mobilePhoneVerified", true);
                touch(user);
                return new JsonObject();
            }
        }
        throw new CloudException(603, "无效的短信验证码");
    }

    private JsonObject classes(String method, String[] parts, JsonObject body, JsonObject user) throws CloudException {
        String className = parts[1];
        // A GET on a class returns every stored object of that class in insertion order, with any
        // where, limit, order or skip parameter in the query string ignored, whereas LeanCloud's
        // REST API filters, sorts and pages the results by those parameters.
        if (parts.length == 2 && "GET".equals(method)) {
            JsonObject reply = new JsonObject();
            com.google.gson.JsonArray results = new com.google.gson.JsonArray();
            for (JsonObject object : find(className, null)) {
                results.add(USER.equals(className) ? publicUser(object) : object.deepCopy());
            }
            reply.add("results", results);
            return reply;
        }
        if (parts.length == 2 && "POST".equals(method)) {
            return reply(create(className, body), "createdAt");
        }
        JsonObject object = get(className, parts[2]);
        if (object == null) {
            throw new CloudException(101, "Object not found.");
        }
        if ("GET".equals(method)) {
            return USER.equals(className) ? publicUser(object) : object.deepCopy();
        }
        if ("PUT".equals(method)) {
            // Each body field replaces the stored one as it stands, so an operation object such as
            // {"__op":"Increment","amount":1} is saved literally as the field's value; LeanCloud
            // instead applies such __op operations (Increment, Add, Remove, Delete and others) to
            // the current value.
            body.entrySet().forEach(e -> object.add(e.getKey(), e.getValue()));
            touch(object);
            return reply(object, "updatedAt");
        }
        // DELETE and any other method on a single object end here with error 107, whereas
        // LeanCloud's REST API deletes the object on DELETE /1.1/classes/<class>/<objectId>.
        throw new CloudException(107, "Unsupported method.");
    }

    private static String queryValue(String query, String key) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The push channel of the SDK replacement: the undelivered pushes of an installation, now delivered. */
    private synchronized JsonObject pendingPushes(String installationId) {
        com.google.gson.JsonArray results = new com.google.gson.JsonArray();
        for (JsonObject notification : find("_Notification", n -> !n.has("delivered")
                && n.get("installationId").getAsString().equals(installationId))) {
            notification.addProperty("delivered", true);
            touch(notification);
            results.add(notification.get("data"));
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private JsonObject upload(String name, byte[] content, String query) throws CloudException, IOException {
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("size", content.length);
        if (query != null && query.startsWith("metaData=")) {
            file.add("metaData", JsonParser.parseString(URLDecoder.decode(query.substring(9), "UTF-8")));
        }
        create("_File", file);
        String id = file.get("objectId").getAsString();
        synchronized (this) {
            files.put(id, content);
        }
        file.addProperty("url", getUrl() + "/files/" + id + "/" + java.net.URLEncoder.encode(name, "UTF-8"));
        log("file " + name + " (" + content.length + " bytes) at " + file.get("url").getAsString());
        return reply(file, "createdAt", "name", "url");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
