package stub.web;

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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web service: a small HTTP server on this machine, on the port that the
 * app's base_url setting names. It answers the app's requests from the data files beside it
 * (stubs/data/stub/web: actions.json with each action's picture in images/ and file in files/,
 * users.json), and keeps what happens while it runs (sign-ins). A request is a JSON body; an
 * answer is {"status", "info" (a message, as the app's string resource name), "models"}.
 */
public class WebService {

    public static final int PORT = 18080;
    private static WebService running;

    private final Gson gson = new Gson();
    private final List<JsonObject> actions = load("actions.json");
    private final List<JsonObject> users = load("users.json");
    private final Map<String, JsonObject> signedIn = new HashMap<>();

    /** Starts the service once per process; a service already on the port serves as well. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            final WebService service = new WebService();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", exchange -> service.handle(exchange));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            running = service;
        } catch (BindException e) {
            running = null;
        } catch (IOException e) {
            throw new IllegalStateException("web service stand-in did not start", e);
        }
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
                send(exchange, action == null ? 404 : allowed ? 200 : 401, action == null || !allowed ? new byte[0] : resource("files/" + path.substring(7)));
                return;
            }
            if (path.startsWith("/images/")) {
                byte[] image = resource("images/" + path.substring(8));
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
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
        JsonObject info = new JsonObject();
        info.add("userId", user.get("userId"));
        info.add("userName", user.get("userName"));
        info.add("countryCode", user.get("countryCode"));
        info.addProperty("userImage", base + "images/" + user.get("image").getAsString() + ".png");
        info.addProperty("token", token);
        return ok(info);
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
