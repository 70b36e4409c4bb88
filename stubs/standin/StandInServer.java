/*
 * Stand-in for the outside servers the app talks to, on one port of this machine (see README):
 * the game's web API (login redirect, token prolongation, account garage, personal missions,
 * logout), the app's update checker and the videos catalogue. It answers from its own data file
 * (standin-data.json beside this file, or one given on the command line); the app reaches it
 * through the system property wot.server (api.HttpClientFactory).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each path from the JSON data it was given and changes that data in memory only. A
 * prolongation appends p to the stored token and moves expires_at on by prolong_seconds (two weeks
 * when absent). A logout blanks the token, after which tokenValid refuses the prolongate, logout
 * and account calls for the rest of this instance's life. Login asks for no credentials: the
 * data's login field picks the redirect, and any value but ok gives AUTH_CANCEL.
 */
public class StandInServer {
    private final JSONObject data;
    private HttpServer server;

    public StandInServer(JSONObject data) {
        this.data = data;
    }

    /** Starts on the loopback port given (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/wot/auth/login/", this::login);
        handle("/wot/auth/prolongate/", this::prolongate);
        handle("/wot/auth/logout/", this::logout);
        handle("/wot/account/info/", this::accountInfo);
        handle("/version/", this::version);
        handle("/videos/app/", this::videos);
        server.start();
        return server.getAddress().getPort();
    }

    private interface Handler {
        void answer(HttpExchange ex) throws Exception;
    }

    // A request the data file can't answer gets HTTP 500.
    private void handle(String path, final Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.answer(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app: -Dwot.server=<this>. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // GET /wot/auth/login/?application_id=… : redirects to a page whose query carries the result,
    // as the game's login page does once the player has signed in.
    private void login(HttpExchange ex) throws Exception {
        JSONObject account = data.getJSONObject("account");
        String query;
        if (!account.optString("login", "ok").equals("ok")) {
            query = "status=error&code=401&message=AUTH_CANCEL";
        } else {
            query = "status=ok&access_token=" + account.getString("access_token")
                    + "&nickname=" + account.getString("nickname")
                    + "&account_id=" + account.getString("account_id")
                    + "&expires_at=" + account.getLong("expires_at");
        }
        ex.getResponseHeaders().add("Location", address() + "/wot/auth/login/done/?" + query);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void prolongate(HttpExchange ex) throws Exception {
        Map<String, List<String>> form = form(ex);
        JSONObject account = data.getJSONObject("account");
        if (!tokenValid(form)) {
            sendJson(ex, invalidToken());
            return;
        }
        long expiresAt = account.getLong("expires_at") + account.optLong("prolong_seconds", 14 * 24 * 3600);
        account.put("access_token", account.getString("access_token") + "p");
        account.put("expires_at", expiresAt);
        sendJson(ex, new JSONObject().put("status", "ok").put("data",
                new JSONObject().put("access_token", account.getString("access_token"))
                        .put("expires_at", String.valueOf(expiresAt))));
    }

    private void logout(HttpExchange ex) throws Exception {
        Map<String, List<String>> form = form(ex);
        if (!tokenValid(form)) {
            sendJson(ex, invalidToken());
            return;
        }
        data.getJSONObject("account").put("access_token", "");
        sendJson(ex, new JSONObject().put("status", "ok"));
    }

    // POST /wot/account/info/ with fields=private.garage or private.personal_missions.
    private void accountInfo(HttpExchange ex) throws Exception {
        Map<String, List<String>> form = form(ex);
        JSONObject account = data.getJSONObject("account");
        if (!tokenValid(form) || !account.getString("account_id").equals(first(form, "account_id"))) {
            sendJson(ex, invalidToken());
            return;
        }
        JSONObject priv = new JSONObject();
        String fields = first(form, "fields");
        if ("private.garage".equals(fields)) {
            priv.put("garage", account.getJSONArray("garage"));
        } else if ("private.personal_missions".equals(fields)) {
            priv.put("personal_missions", account.getJSONObject("personal_missions"));
        }
        sendJson(ex, new JSONObject().put("status", "ok").put("data",
                new JSONObject().put(account.getString("account_id"), new JSONObject().put("private", priv))));
    }

    // POST /version/ lang, current: a newer version than current is announced with its changes.
    private void version(HttpExchange ex) throws Exception {
        Map<String, List<String>> form = form(ex);
        JSONObject latest = data.getJSONObject("version");
        int current;
        try {
            current = Integer.parseInt(first(form, "current"));
        } catch (NumberFormatException e) {
            sendJson(ex, new JSONObject().put("status", "error"));
            return;
        }
        if (latest.getInt("code") > current) {
            JSONObject changes = latest.getJSONObject("changes");
            String lang = first(form, "lang");
            sendJson(ex, new JSONObject().put("status", "have_new").put("name", latest.getString("name"))
                    .put("changes", changes.optString(lang, changes.getString("en"))));
        } else {
            sendJson(ex, new JSONObject().put("status", "no_update"));
        }
    }

    // POST /videos/app/ lang, last_know_date, known_channels[]: the catalogue changes made after
    // last_know_date in that language, for the channels the app knows (all when it names none).
    private void videos(HttpExchange ex) throws Exception {
        Map<String, List<String>> form = form(ex);
        long since = Long.parseLong(first(form, "last_know_date"));
        String lang = first(form, "lang");
        List<String> channels = form.get("known_channels[]");
        JSONArray changes = data.getJSONArray("video_changes");
        JSONArray items = new JSONArray();
        long time = since;
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            time = Math.max(time, change.getLong("changed"));
            if (change.getLong("changed") <= since)
                continue;
            if (channels != null && !channels.contains(String.valueOf(change.getInt("channel_id"))))
                continue;
            if (!lang.equals(change.optString("lang")) && !contains(change.optJSONArray("langs"), lang))
                continue;
            JSONObject item = new JSONObject(change.toString());
            item.remove("changed");
            items.put(item);
        }
        sendJson(ex, new JSONObject().put("time", time).put("items", items));
    }

    private boolean tokenValid(Map<String, List<String>> form) throws Exception {
        String token = data.getJSONObject("account").getString("access_token");
        return !token.isEmpty() && token.equals(first(form, "access_token"));
    }

    private static JSONObject invalidToken() throws Exception {
        return new JSONObject().put("status", "error")
                .put("error", new JSONObject().put("code", "407").put("message", "INVALID_ACCESS_TOKEN"));
    }

    private static boolean contains(JSONArray array, String value) {
        if (array == null)
            return false;
        for (int i = 0; i < array.length(); i++)
            if (value.equals(array.optString(i)))
                return true;
        return false;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
        }
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Run by hand: StandInServer [port] [data file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/standin/standin-data.json";
        StandInServer s = new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        s.start(port);
        System.out.println("stand-in servers at " + s.address() + " (run the app with -Dwot.server=" + s.address() + ")");
    }
}
