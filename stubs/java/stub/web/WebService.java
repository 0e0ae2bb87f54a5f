package stub.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web service: a small HTTP server on this machine, on the port that the
 * app's base_url setting names. It answers the app's requests from the data files beside it
 * (stubs/data/stub/web: actions.json with each action's picture in images/ and file in files/,
 * users.json, comments.json, messages.json, banners.json and schemes.json with their pictures in
 * images/ and web pages in pages/, help_scan.html and help_scan_cn.html, robots.json with the
 * robots' serial numbers), and keeps what happens while it runs: new accounts, sign-ins, views,
 * downloads, comments, praise, collections and bound robots. It recovers passwords: by email at
 * once, by phone once the verification code that it sent by SMS comes back. Mail and SMS go
 * nowhere: the last message sent to each account is kept, and {@link #sentTo} shows it, as the
 * user's mailbox or phone would (tests read the code there). An action with "video" has a video
 * address, though no video is served. A request is a JSON body (a GET for files, images, pages and
 * the scan help); an answer is {"status", "info" (a message, as the app's string resource name),
 * "models"}.
 */
public class WebService {

    public static final int PORT = 18080;
    private static WebService running;

    private final Gson gson = new Gson();
    private final List<JsonObject> actions = load("actions.json");
    private final List<JsonObject> users = load("users.json");
    private final List<JsonObject> comments = load("comments.json");
    private final List<JsonObject> messages = load("messages.json");
    private final List<JsonObject> banners = load("banners.json");
    private final List<JsonObject> schemes = load("schemes.json");
    /** The robots by serial number, each with the account it is bound to, if any. */
    private final List<JsonObject> robots = load("robots.json");
    private final Map<String, JsonObject> signedIn = new HashMap<>();
    /** Per account: the ids of the actions it praised, and of those it collected. */
    private final Map<String, Set<Long>> praised = new HashMap<>();
    private final Map<String, Set<Long>> collected = new HashMap<>();
    /** Per account, the last message sent to it: its password recovery, or a verification code. */
    private final Map<String, String> sent = new HashMap<>();
    /** Per phone account, the verification code last sent to it. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    /**
     * Starts the service, fresh from its data files; when it already runs, it forgets what
     * happened since. A service of another class loader on the port serves as well.
     */
    public static synchronized void start() {
        if (running != null) {
            running = new WebService();
            return;
        }
        try {
            running = new WebService();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", exchange -> running.handle(exchange));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            running = null;
        } catch (IOException e) {
            throw new IllegalStateException("web service stand-in did not start", e);
        }
    }

    /** The last message that the running service sent to the account, or null. */
    public static synchronized String sentTo(String account) {
        return running.sent.get(account);
    }

    private static List<JsonObject> load(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseReader(new InputStreamReader(
                WebService.class.getResourceAsStream(name), StandardCharsets.UTF_8)).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.startsWith("/files/")) {
                JsonObject action = find(actions, "file", path.substring(7).replace(".hts", ""));
                boolean allowed = action != null && (!action.has("members") || signedIn.containsKey(exchange.getRequestHeaders().getFirst("token")));
                if (allowed) {
                    count(action, "actionDownloadTime");
                }
                send(exchange, action == null ? 404 : allowed ? 200 : 401, action == null || !allowed ? new byte[0] : resource("files/" + path.substring(7)));
                return;
            }
            if (path.startsWith("/images/")) {
                byte[] image = resource("images/" + path.substring(8));
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
                return;
            }
            if (path.startsWith("/pages/") || path.equals("/help/scan")) {
                boolean cn = ("&" + exchange.getRequestURI().getQuery() + "&").contains("&country=CN&");
                byte[] page = resource(path.startsWith("/pages/") ? "pages/" + path.substring(7) : cn ? "help_scan_cn.html" : "help_scan.html");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, page == null ? 404 : 200, page == null ? new byte[0] : page);
                return;
            }
            JsonObject body = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer;
            switch (path) {
                case "/action/list":
                    answer = actionList(body, base);
                    break;
                case "/user/login":
                    answer = login(body, base);
                    break;
                case "/user/register":
                    answer = register(body, base);
                    break;
                case "/user/info":
                    answer = user(body) == null ? fail("ui_action_need_login_title") : ok(info(user(body), base));
                    break;
                case "/robot/bind":
                    answer = user(body) == null ? fail("ui_action_need_login_title") : bind(body.get("serial").getAsString(), user(body));
                    break;
                case "/user/messages":
                    answer = user(body) == null ? fail("ui_action_need_login_title") : messages(user(body));
                    break;
                case "/user/password/email":
                    answer = recover(body.get("email").getAsString());
                    break;
                case "/user/password/phone":
                    answer = find(users, "account", "+" + body.get("phone").getAsString()) == null ? fail("ui_login_account_not_exsit") : ok(null);
                    break;
                case "/user/code/send":
                    String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                    codes.put("+" + body.get("phone").getAsString(), code);
                    sent.put("+" + body.get("phone").getAsString(), code);
                    answer = ok(null);
                    break;
                case "/user/code/check":
                    String phone = "+" + body.get("phone").getAsString();
                    answer = body.get("code").getAsString().equals(codes.get(phone)) ? recover(phone) : fail("ui_register_prompt_vertify_code_failed");
                    break;
                case "/banner/list":
                    answer = banners(body.has("count") ? body.get("count").getAsInt() : banners.size(), base);
                    break;
                case "/scheme/get":
                    answer = schemes(body.has("countryCode") ? body.get("countryCode").getAsString() : "", base);
                    break;
                case "/action/detail":
                    answer = detail(action(body), user(body), base);
                    break;
                case "/action/comments":
                    answer = comments(action(body), base);
                    break;
                case "/action/share":
                    answer = action(body).has("members") ? fail("ui_action_share_address_fail") : ok(new JsonPrimitive(base + "share/action/"));
                    break;
                case "/action/comment/add":
                case "/action/praise":
                case "/collect/add":
                case "/collect/remove":
                case "/collect/list":
                    JsonObject user = user(body);
                    answer = user == null ? fail("ui_action_need_login_title") : mine(path, body, user, base);
                    break;
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
            send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    /** One page of the actions of a type: Base/Dance/Story by kind, Top by views, Spring by topic. */
    private JsonObject actionList(JsonObject body, String base) {
        String type = body.get("actionType").getAsString();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject action : actions) {
            int kind = action.get("actionType").getAsInt();
            if (type.equals("Base_type") && kind == 1 || type.equals("Dance_type") && kind == 2 || type.equals("Story_type") && kind == 3
                    || type.equals("Spring_Type") && action.has("topic") || type.equals("Top_type") || type.equals("All_type")) {
                matching.add(listed(action, base));
            }
        }
        if (type.equals("Top_type")) {
            matching.sort(Comparator.comparingLong((JsonObject a) -> a.get("actionBrowseTime").getAsLong()).reversed());
        }
        int size = body.get("pageSize").getAsInt();
        int from = Math.min(matching.size(), (body.get("page").getAsInt() - 1) * size);
        JsonArray page = new JsonArray();
        matching.subList(from, Math.min(matching.size(), from + size)).forEach(page::add);
        return ok(page);
    }

    private JsonObject action(JsonObject body) {
        return find(actions, "actionId", body.get("actionId").getAsString());
    }

    /** The signed-in user the request's token names, or null. */
    private JsonObject user(JsonObject body) {
        return body.has("token") && !body.get("token").isJsonNull() ? signedIn.get(body.get("token").getAsString()) : null;
    }

    private static Set<Long> of(Map<String, Set<Long>> sets, JsonObject user) {
        return sets.computeIfAbsent(user.get("account").getAsString(), k -> new LinkedHashSet<>());
    }

    private static void count(JsonObject action, String key) {
        action.addProperty(key, (action.has(key) ? action.get(key).getAsLong() : 0) + 1);
    }

    /** The action's detail, viewed once more: its counts, video, and the user's praise and collection. */
    private JsonObject detail(JsonObject action, JsonObject user, String base) {
        count(action, "actionBrowseTime");
        JsonObject detail = listed(action, base);
        long id = action.get("actionId").getAsLong();
        int praises = 0;
        for (Set<Long> ids : praised.values()) {
            praises += ids.contains(id) ? 1 : 0;
        }
        detail.addProperty("actionPraiseTime", praises);
        detail.addProperty("isPraise", user != null && of(praised, user).contains(id) ? 1 : 0);
        detail.addProperty("isCollect", user != null && of(collected, user).contains(id) ? 1 : 0);
        if (action.has("video")) {
            detail.addProperty("actionVideoPath", base + "videos/" + action.get("file").getAsString() + ".mp4");
        }
        return ok(detail);
    }

    /** The action's comments, newest first, each with its writer's name and picture. */
    private JsonObject comments(JsonObject action, String base) {
        JsonArray list = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject comment = comments.get(i);
            if (comment.get("actionId").getAsLong() == action.get("actionId").getAsLong()) {
                JsonObject writer = find(users, "account", comment.get("account").getAsString());
                JsonObject shown = new JsonObject();
                shown.addProperty("comment_id", i + 1);
                shown.add("user_name", writer.get("userName"));
                shown.addProperty("user_image", base + "images/" + writer.get("image").getAsString() + ".png");
                shown.add("comment_context", comment.get("content"));
                shown.add("comment_new_time", comment.get("time"));
                list.add(shown);
            }
        }
        return ok(list);
    }

    /** The signed-in user's comment, praise and collection. */
    private JsonObject mine(String path, JsonObject body, JsonObject user, String base) {
        if (path.equals("/collect/list")) {
            JsonArray list = new JsonArray();
            for (long id : of(collected, user)) {
                JsonObject action = find(actions, "actionId", String.valueOf(id));
                JsonObject item = new JsonObject();
                item.addProperty("collectId", id + 100000);
                item.addProperty("collectRelationId", id);
                item.add("collectName", action.get("actionName"));
                item.add("collectDescriber", action.get("actionDesciber"));
                item.addProperty("collectImage", listed(action, base).get("actionImagePath").getAsString());
                item.addProperty("extendInfo", action.get("actionType").getAsString() + "#" + action.get("actionName").getAsString()
                        + "#" + action.get("actionTime").getAsString() + "#" + action.get("actionBrowseTime").getAsString());
                list.add(item);
            }
            return ok(list);
        }
        long id = action(body).get("actionId").getAsLong();
        switch (path) {
            case "/action/comment/add":
                JsonObject comment = new JsonObject();
                comment.addProperty("actionId", id);
                comment.add("account", user.get("account"));
                comment.add("content", body.get("content"));
                comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                comments.add(comment);
                return ok(null);
            case "/action/praise":
                return of(praised, user).add(id) ? ok(null) : fail("ui_action_re_praise");
            case "/collect/add":
                of(collected, user).add(id);
                return ok(null);
            default:
                return of(collected, user).remove(id) ? ok(null) : fail("ui_action_change_failed");
        }
    }

    /** An action as the app reads it, with the addresses of its picture and its file. */
    private static JsonObject listed(JsonObject action, String base) {
        JsonObject listed = action.deepCopy();
        String file = action.get("file").getAsString();
        listed.addProperty("actionImagePath", base + "images/" + file + ".png");
        listed.addProperty("actionPath", base + "files/" + file + ".hts");
        listed.addProperty("hts_file_name", file + ".hts");
        return listed;
    }

    private JsonObject login(JsonObject body, String base) {
        JsonObject user = find(users, "account", body.get("account").getAsString());
        if (user == null) {
            return fail("ui_login_account_not_exsit");
        }
        if (!user.get("password").getAsString().equals(body.get("password").getAsString())) {
            return fail("ui_login_password_error");
        }
        String token = UUID.randomUUID().toString();
        signedIn.put(token, user);
        JsonObject info = info(user, base);
        info.addProperty("token", token);
        return ok(info);
    }

    /** Sends the account its password recovery. */
    private JsonObject recover(String account) {
        if (find(users, "account", account) == null) {
            return fail("ui_login_account_not_exsit");
        }
        sent.put(account, "password recovery");
        return ok(new JsonPrimitive("sent"));
    }

    /** A new account, with its account as its name, signed in at once; each account is taken once. */
    private JsonObject register(JsonObject body, String base) {
        String account = body.get("account").getAsString();
        if (find(users, "account", account) != null) {
            return fail("ui_register_account_exist");
        }
        long userId = 0;
        for (JsonObject user : users) {
            userId = Math.max(userId, user.get("userId").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        user.add("password", body.get("password"));
        user.addProperty("userId", userId + 1);
        user.addProperty("userName", account);
        user.addProperty("countryCode", "");
        users.add(user);
        return login(body, base);
    }

    /** The user as the app reads it, without a token; a new account has no picture. */
    private static JsonObject info(JsonObject user, String base) {
        JsonObject info = new JsonObject();
        info.add("userId", user.get("userId"));
        info.add("userName", user.get("userName"));
        info.add("countryCode", user.get("countryCode"));
        if (user.has("image")) {
            info.addProperty("userImage", base + "images/" + user.get("image").getAsString() + ".png");
        }
        return info;
    }

    /** Binds the robot to the user: models 0, or 2001 for an unknown serial, 2002 for a bound robot. */
    private JsonObject bind(String serial, JsonObject user) {
        JsonObject robot = find(robots, "serial", serial);
        int code = robot == null ? 2001 : robot.has("account") ? 2002 : 0;
        if (code == 0) {
            robot.add("account", user.get("account"));
        }
        JsonObject answer = ok(new JsonPrimitive(code));
        answer.addProperty("status", code == 0);
        return answer;
    }

    /** The user's messages, newest first. */
    private JsonObject messages(JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject message : messages) {
            if (message.get("account").equals(user.get("account"))) {
                JsonObject shown = message.deepCopy();
                shown.remove("account");
                mine.add(shown);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("messageId").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        mine.forEach(list::add);
        return ok(list);
    }

    /** The first count banners: types 1 and 4 lead to a web page, 2 and 3 to their actions. */
    private JsonObject banners(int count, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject banner : banners.subList(0, Math.max(0, Math.min(count, banners.size())))) {
            JsonObject shown = new JsonObject();
            shown.addProperty("recommendImage", base + "images/" + banner.get("image").getAsString() + ".png");
            shown.add("recommendForwardType", banner.get("type"));
            JsonObject titles = new JsonObject();
            for (Map.Entry<String, JsonElement> title : banner.getAsJsonObject("titles").entrySet()) {
                JsonObject entry = new JsonObject();
                entry.add("actionTitle", title.getValue());
                JsonArray entries = new JsonArray();
                entries.add(entry);
                titles.add(title.getKey(), entries);
            }
            shown.addProperty("recommendUrl", gson.toJson(titles));
            JsonArray forward = new JsonArray();
            if (banner.has("page")) {
                JsonObject url = new JsonObject();
                url.addProperty("actionUrl", base + "pages/" + banner.get("page").getAsString() + ".html");
                forward.add(url);
            }
            shown.add("clickForward", forward);
            list.add(shown);
        }
        return ok(list);
    }

    /** The schemes for the country: those naming it, and those for every country (none or ""). */
    private JsonObject schemes(String country, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject scheme : schemes) {
            JsonArray countries = scheme.getAsJsonArray("countries");
            if (countries.size() == 0 || countries.contains(new JsonPrimitive("")) || countries.contains(new JsonPrimitive(country))) {
                JsonObject shown = new JsonObject();
                shown.add("schemeName", scheme.get("schemeName"));
                shown.addProperty("schemeIcon", base + "images/" + scheme.get("icon").getAsString() + ".png");
                shown.add("schemeId", scheme.get("schemeId"));
                shown.addProperty("schemeUrl", base + "pages/" + scheme.get("page").getAsString() + ".html");
                list.add(shown);
            }
        }
        JsonObject models = new JsonObject();
        models.add("schemeInfo", list);
        return ok(models);
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject item : list) {
            if (item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement models) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("info", "");
        answer.add("models", models);
        return answer;
    }

    private static JsonObject fail(String info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        answer.addProperty("info", info);
        return answer;
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = WebService.class.getResourceAsStream(name);
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
