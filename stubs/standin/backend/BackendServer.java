/*
 * Loads users and per-feature data from JSON resources beside the class, lets each Apis class
 * register handlers by path, then serves every request on one loopback HTTP context. A request is
 * parsed into a Form from its body and query. Paths under files/ return stored uploads or, failing
 * that, class resources, and 404 when neither exists. Other paths go to an open handler, or else
 * need an access_token that session issued, and run under the server's lock, since handlers change
 * shared JSON in place. A handler's exception becomes a 500 carrying its text.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which can't be had: an HTTP server on 127.0.0.1 with
 * in-memory data seeded from {@code data.json}. Each request the app's processors send (a form
 * post to an API path) is answered with JSON computed from the request, in the envelope the app
 * reads: {@code ret} (0 = ok), {@code msg} on an error, {@code result}.
 */
public class BackendServer {

    private final HttpServer http;
    private final Map<String, JSONObject> usersByPhone = new LinkedHashMap<>();
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> openApis = new HashMap<>();
    final Map<String, JSONObject> chatRooms = new HashMap<>();
    final JSONObject checkIns = new JSONObject(); // each user's last check-in: its date, the days in a row
    int nextAiaiNum = 1000001;

    private BackendServer() throws IOException, JSONException {
        JSONObject data = data("data.json");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            usersByPhone.put(user.getString("phone"), user);
            numbered(user.getString("aiaiNum"));
        }
        AccountApis.install(this, data);
        MallApis.install(this, data("mall.json"));
        RemarkApis.install(this);
        GrowthApis.install(this, data("growth.json"));
        FeedbackApis.install(this, data("feedback.json"));
        PhotoApis.install(this, data("photos.json"));
        ChatRoomApis.install(this, data("chatrooms.json"));
        CallApis.install(this, data("calls.json"));
        RadarApis.install(this, data("radar.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Keeps new accounts' numbers above a number that the data already give a user. */
    void numbered(String aiaiNum) {
        nextAiaiNum = Math.max(nextAiaiNum, Integer.parseInt(aiaiNum) + 1);
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() throws IOException, JSONException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** The base address that the app's server setting points at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored account of a phone number, as the server holds it. */
    public synchronized JSONObject user(String phone) {
        return usersByPhone.get(phone);
    }

    /** The stored account of an aiai number, or null. */
    synchronized JSONObject userByAiaiNum(String aiaiNum) throws JSONException {
        for (JSONObject user : usersByPhone.values()) {
            if (user.getString("aiaiNum").equals(aiaiNum)) {
                return user;
            }
        }
        return null;
    }

    /** Every stored account. */
    synchronized List<JSONObject> users() {
        return new ArrayList<>(usersByPhone.values());
    }

    /** A chat room as the server holds it (its members' aiai numbers). */
    public synchronized JSONObject chatRoom(String roomId) {
        return chatRooms.get(roomId);
    }

    /** Adds an account, as a registration does. */
    synchronized void addUser(JSONObject user) throws JSONException {
        usersByPhone.put(user.getString("phone"), user);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            Form form = Form.parse(exchange);
            if (path.startsWith("files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("files/".length()));
                }
                InputStream resource = BackendServer.class.getResourceAsStream(path);
                if (file == null && resource != null) {
                    file = read(resource);
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            JSONObject reply;
            synchronized (this) {
                reply = answer(path, form);
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One API's answer to a request; {@code user} is the account its access token names. */
    interface Api {
        JSONObject answer(JSONObject user, Form form) throws JSONException;
    }

    /** Adds an API that needs a logged-in user. */
    void api(String path, Api api) {
        apis.put(path, api);
    }

    /** Adds an API that anybody may call ({@code user} is then null). */
    void openApi(String path, Api api) {
        openApis.put(path, api);
    }

    private JSONObject answer(String path, Form form) throws JSONException {
        if (openApis.containsKey(path)) {
            return openApis.get(path).answer(null, form);
        }
        JSONObject user = usersByToken.get(form.get("access_token"));
        if (user == null) {
            return error(1000, "登录已失效，请重新登录");
        }
        Api api = apis.get(path);
        return api == null ? error(404, "unknown api " + path) : api.answer(user, form);
    }

    /** A data file beside this class. */
    static JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(new String(read(BackendServer.class.getResourceAsStream(name)), StandardCharsets.UTF_8));
    }

    JSONObject session(JSONObject user) throws JSONException {
        user.put("userStatus", 2); // online
        if (!user.has("hxPassword")) {
            user.put("hxPassword", UUID.randomUUID().toString()); // the account's chat password, for its owner only
        }
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        JSONObject checkIn = checkIns.optJSONObject(user.getString("aiaiNum"));
        return ok(new JSONObject().put("access_token", token).put("user", publicView(user)
                .put("hxPassword", user.getString("hxPassword")).put("checkIn", checkedInToday(checkIn))));
    }

    /** Whether a user's last check-in is today's. */
    static boolean checkedInToday(JSONObject checkIn) throws JSONException {
        return checkIn != null && checkIn.getString("date").equals(LocalDate.now().toString());
    }

    static JSONObject publicView(JSONObject user) throws JSONException {
        JSONObject view = new JSONObject(user.toString());
        view.remove("password");
        view.remove("phone");
        view.remove("hxPassword");
        return view;
    }

    static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("ret", 0).put("result", result);
    }

    static JSONObject error(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 && body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A request's form fields: URL-encoded or multipart (with files). */
    static class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            return fields.get(name);
        }

        static Form parse(HttpExchange exchange) throws IOException {
            Form form = new Form();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = read(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                form.parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else {
                form.parseEncoded(new String(body, StandardCharsets.UTF_8));
            }
            if (query != null) {
                form.parseEncoded(query);
            }
            return form;
        }

        private void parseEncoded(String text) throws IOException {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2);
                String name = attribute(headers, "name");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(headers, "filename") != null) {
                    files.put(name, bytes);
                } else {
                    fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf(" " + key + "=\"");
            if (at < 0) {
                return null;
            }
            int start = at + key.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }
    }
}
