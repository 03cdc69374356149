/*
 * Stand-in for the outside servers the app talks to: the vendor's common server (config.php,
 * login.php, pay_no.php, online_report.php, user_phone.php), its log server (comsdk_log.php,
 * logcat.php) and the helpdesk server (get_qq, check_status, check_message, check_svip and the
 * staff's reply, all *_v2.0.php). The app reaches it through http.proxyHost/http.proxyPort, so it
 * answers any host and dispatches on the last segment of the path. Every answer is computed from
 * the request and what earlier requests left behind: signs are checked with the keys of the app's
 * platform config, ids, tokens and order numbers are made from what was sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fakes the outside servers in one process, keeping players, unread helpdesk replies, an order
 * counter and a log of received parameters across requests, so each answer depends on what earlier
 * requests changed.
 */
public class StubServer {
    private final Properties config;
    /**
     * Each key defaults to an empty string when its property is missing, so every sign check then
     * runs against that empty key rather than failing at startup.
     */
    private final String appId, appKey, channelKey, helpGameId, helpKey;
    /**
     * Parameters received per endpoint name, in arrival order. Most endpoints are recorded before
     * any check, but comsdk_log and logcat are recorded only after their sign passes.
     */
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Players by common uid. */
    private final Map<String, Player> players = new HashMap<>();
    /** Unread helpdesk replies by game_id|user_number|role_id. */
    private final Map<String, Integer> replies = new HashMap<>();
    /**
     * Last order sequence number, cycling through 1 to 9999 across pay_no calls.
     */
    private int orderSeq;
    private HttpServer server;

    /**
     * userType is "1" for a certified user and "0" otherwise; token and time come from the latest
     * login; paid adds up the price of every order created; online is set by login and by
     * login/online reports, and cleared by an offline report.
     */
    private static final class Player {
        String userType, token, time;
        long paid;
        boolean online;
    }

    public StubServer(Properties config) {
        this.config = config;
        appId = config.getProperty("commonsdk_appid", "");
        appKey = config.getProperty("commonsdk_appkey", "");
        channelKey = config.getProperty("channel_private_key", "");
        helpGameId = config.getProperty("alvelia_game_id", "");
        helpKey = config.getProperty("alvelia_game_key", "");
    }

    /**
     * Binds to loopback only. Port 0 lets the system pick a free port, so the bound port is
     * returned for callers to set as the proxy port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Stops without delay and clears the field, so stop is harmless when repeated and start can be
     * called again.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Returns a new list, so later requests don't change what the caller iterates; the parameter
     * maps inside are the recorded ones. An unknown name gives an empty list.
     */
    public synchronized List<Map<String, String>> received(String name) {
        return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Keeps only the last path segment and strips ".php" or "_v2.0.php", so
        // "/api/v2/check_status_v2.0.php" becomes "check_status" whatever the host or folders.
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(_v2\\.0)?\\.php$", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        JSONObject answer;
        int status = 200;
        // Requests may arrive on several threads, and answer reads and writes players, replies and
        // orderSeq, so the whole answer is computed under this lock.
        synchronized (this) {
            try {
                answer = answer(name, body, query);
            } catch (Exception e) {
                // Any exception, such as malformed JSON or a non-numeric config property, turns
                // into code 1 with HTTP 400 instead of dropping the connection.
                answer = new JSONObject(Map.of("code", 1, "msg", "bad request: " + e));
                status = 400;
            }
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        String line = answer == null ? "404 " + path : answer.toString();
        // Logs at most 150 characters of each answer to stderr.
        System.err.println("[server] " + name + " " + (line.length() > 150 ? line.substring(0, 150) + "…" : line));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // An unknown endpoint gets 404. A length of -1 tells HttpServer there is no body, which
        // applies only to the empty 404 answer.
        ex.sendResponseHeaders(answer == null ? 404 : status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer for endpoint name, or null for an unknown one. */
    private JSONObject answer(String name, String body, String query) throws Exception {
        Map<String, String> q = parseForm(query);
        switch (name) {
            case "config":
            case "login":
            case "pay_no": {
                // Everything after the first "data=" is parsed as JSON text without URL-decoding.
                // Without it, an empty object is used, and each handler then reports its own
                // missing field.
                int at = body.indexOf("data=");
                JSONObject d = new JSONObject(at < 0 ? "{}" : body.substring(at + 5));
                Map<String, String> flat = new LinkedHashMap<>();
                for (Iterator<String> it = d.keys(); it.hasNext(); ) {
                    String k = it.next();
                    // Values are stored as strings, so nested objects such as ditchSdkData are
                    // recorded as their JSON text.
                    flat.put(k, String.valueOf(d.get(k)));
                }
                flat.put("query", query);
                record(name, flat);
                return name.equals("config") ? config(d) : name.equals("login") ? login(d, q) : payNo(d, q);
            }
            case "online_report":
            case "user_phone":
            case "comsdk_log":
            case "logcat":
            case "get_qq":
            case "check_status":
            case "check_message":
            case "check_svip":
            case "reply": {
                Map<String, String> p = parseForm(body);
                if (!name.equals("comsdk_log") && !name.equals("logcat")) {
                    record(name, p);
                }
                return form(name, p);
            }
            default:
                return null;
        }
    }

    private JSONObject config(JSONObject d) throws JSONException {
        JSONObject info = d.optJSONObject("qdCommonSdkInfo");
        // Only the game id is checked; no sign is verified here.
        if (info == null || !appId.equals(info.optString("game_id"))) {
            return err(1, "unknown game").put("data", new JSONObject().put("open_lost_rate", 1));
        }
        return ok().put("log_url", "http://log.vendor.example/api/v2/comsdk_log.php")
                .put("logcat_url", "http://log.vendor.example/api/v2/logcat.php")
                .put("logcatEnable", "true").put("obvifenPayEnable", "false");
    }

    private JSONObject login(JSONObject d, Map<String, String> q) throws JSONException {
        JSONObject sdk = d.optJSONObject("ditchSdkData");
        if (sdk == null) {
            return err(2, "缺少渠道登录数据");
        }
        // The game id must match both in the query and inside the channel data.
        if (!appId.equals(q.get("ng_game_id")) || !appId.equals(sdk.optString("commonGameID"))) {
            return err(2, "游戏ID错误");
        }
        String sdkUid = sdk.optString("sdk_user_id"), sdkTime = sdk.optString("sdk_time");
        String sdkToken = sdk.optString("sdk_token");
        if (sdkUid.isEmpty() || sdkTime.isEmpty() || sdkToken.isEmpty()) {
            return err(2, "渠道登录参数缺失");
        }
        // The channel token must equal md5 of sdk_user_id, then sdk_time, then the channel key,
        // with no separators.
        if (!md5(sdkUid + sdkTime + channelKey).equals(sdkToken)) {
            return err(2, "渠道登录校验失败");
        }
        // The common uid is the first 8 hex digits of md5 of "ditchId:sdk_user_id" read as a
        // number, for example "0000001f" gives "31". The same channel and user therefore always
        // map to the same Player, and the value fits in a long since it is at most 4294967295.
        String uid = String.valueOf(Long.parseLong(md5(sdk.optString("ditchId") + ":" + sdkUid).substring(0, 8), 16));
        Player p = players.computeIfAbsent(uid, k -> new Player());
        // Each login issues a new time in seconds and a new token, so online reports carrying an
        // earlier login's token or time then fail.
        p.time = String.valueOf(System.currentTimeMillis() / 1000);
        p.token = md5(uid + p.time + appKey);
        p.userType = "1".equals(sdk.optString("cert_status")) ? "1" : "0";
        p.online = true;
        JSONObject data = new JSONObject().put("comsdk_token", p.token).put("comsdk_time", p.time)
                .put("sdk_uid", sdkUid).put("anti_addiction", config.getProperty("server.anti_addiction", "1"))
                .put("user_type", p.userType).put("board_type", "1")
                .put("gift_qualification", p.userType.equals("1") ? "1" : "0")
                .put("open_pview", "close").put("web_type", "0");
        return ok().put("uid", uid).put("data", data);
    }

    private JSONObject payNo(JSONObject d, Map<String, String> q) throws JSONException {
        JSONObject cp = d.optJSONObject("cpData");
        // The game id is checked before the player, so an unknown game wins over a missing user.
        if (!appId.equals(q.get("ng_game_id"))) {
            return err(1, "unknown game");
        }
        // A missing cpData yields no player and is answered as not logged in, before price is
        // read.
        Player p = cp == null ? null : players.get(cp.optString("platformUserId"));
        if (p == null || !p.online) {
            return err(1, "user not logged in");
        }
        int price;
        try {
            // A missing or non-integer price becomes 0 and is rejected as a bad price, like any
            // value of 0 or below.
            price = Integer.parseInt(cp.optString("price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            return err(1, "bad price: " + cp.optString("price"));
        }
        int limit = Integer.parseInt(config.getProperty("server.pay_limit", "50"));
        // Only uncertified users are limited, and only above the limit: with the default 50, a
        // price of 50 passes and 60 gets code 3.
        if ("0".equals(p.userType) && price > limit) {
            return err(3, "未实名认证的用户单笔充值不能超过" + limit + "元").put("type", 1);
        }
        // Cycles 1 to 9999: 0 gives 1, 9998 gives 9999, 9999 gives 1 again, always printed as four
        // digits.
        orderSeq = orderSeq % 9999 + 1;
        String no = appId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", orderSeq);
        // The price counts as paid when the order number is issued; no later payment step is
        // involved.
        p.paid += price;
        return ok().put("data", new JSONObject().put("comsdk_payNo", no)
                .put("comsdk_ext1", cp.optString("ext1")).put("comsdk_ext2", cp.optString("sid"))
                .put("comsdk_ext3", md5(no + appKey)));
    }

    private JSONObject form(String name, Map<String, String> p) throws JSONException {
        String game = p.get("game_id"), user = p.get("user_number"), role = p.get("role_id");
        switch (name) {
            case "online_report": {
                if (!buildSign(p, appKey).equals(p.get("sign"))) {
                    return err(1, "sign error");
                }
                // String.valueOf turns a missing report_type into "null", which falls through to
                // the bad report_type error.
                String type = String.valueOf(p.get("report_type"));
                Player pl = players.get(p.get("uid"));
                // Going offline needs only a valid sign; an unknown uid is still answered ok.
                if (type.equals("offline")) {
                    if (pl != null) {
                        pl.online = false;
                    }
                    return ok();
                }
                if (!type.equals("login") && !type.equals("online")) {
                    return err(1, "bad report_type");
                }
                // Login and online reports must carry exactly the token and time of the player's
                // latest login.
                if (pl == null || !pl.token.equals(p.get("comsdk_token")) || !pl.time.equals(p.get("comsdk_time"))) {
                    return err(2, "token error");
                }
                pl.online = true;
                int interval = Integer.parseInt(config.getProperty("server.online_interval", "300"));
                return ok().put("data", new JSONObject().put("interval", interval));
            }
            case "user_phone":
                if (!buildSign(p, appKey).equals(p.get("sign"))) {
                    return err(1, "sign error");
                }
                // Exactly 11 digits are accepted; a missing number becomes "null" and fails.
                return String.valueOf(p.get("tel_num")).matches("\\d{11}") ? ok() : err(2, "bad phone number");
            case "comsdk_log":
            case "logcat":
                if (!buildSign(p, appKey).equals(p.get("sign"))) {
                    return err(1, "sign error");
                }
                record(name, p);
                return ok();
            case "get_qq":
                if (!helpSign(p, "game_id", "platform_id", "ditch_id")) {
                    return err(-1, "sign error");
                }
                // Pads the game id to five digits behind "8000": game "12" gives "800000012". A
                // longer id is appended unpadded.
                String qq = "8000" + "0".repeat(Math.max(0, 5 - game.length())) + game;
                return ok(1).put("data", new JSONObject().put("qq", qq).put("type", 1));
            case "check_status": {
                if (!helpSign(p, "game_id", "platform_id", "ditch_id")) {
                    return err(-1, "sign error");
                }
                int unread = 0;
                for (Map.Entry<String, Integer> e : replies.entrySet()) {
                    // Sums unread replies over every user and role whose key starts with this game
                    // id.
                    unread += e.getKey().startsWith(game + "|") ? e.getValue() : 0;
                }
                return ok(1).put("data", new JSONObject().put("show_sup_system", helpGameId.equals(game) ? 1 : 0)
                        .put("new_message", unread));
            }
            case "check_message": {
                if (!helpSign(p, "game_id", "platform_id", "ditch_id", "role_id", "user_number")) {
                    return err(-1, "sign error");
                }
                // Unread count for this exact user and role. Nothing in this class lowers it, so
                // show_point stays 1 once any reply arrives.
                int unread = replies.getOrDefault(game + "|" + user + "|" + role, 0);
                return ok(1).put("data", new JSONObject().put("show_point", unread > 0 ? 1 : 0)
                        .put("next_time", System.currentTimeMillis() / 1000 + 60).put("time_interval", 60));
            }
            case "check_svip": {
                if (!helpSign(p, "game_id", "platform_id", "server_id", "role_id", "user_number")) {
                    return err(-1, "sign error");
                }
                // user_number is looked up as the common uid from login.
                Player pl = players.get(user);
                long threshold = Long.parseLong(config.getProperty("server.svip_threshold", "100"));
                // show_svip depends on the total of issued orders: with the default threshold 100,
                // orders of 60 and 50 make 110 and give 1.
                return ok(1).put("data", new JSONObject()
                        .put("show_svip", pl != null && pl.paid >= threshold ? 1 : 0)
                        .put("is_auth", pl != null && "1".equals(pl.userType) ? 1 : 0));
            }
            default: // reply
                if (!helpSign(p, "game_id", "user_number", "role_id")) {
                    return err(-1, "sign error");
                }
                if (p.get("content") == null || p.get("content").isEmpty()) {
                    return err(-1, "empty content");
                }
                // Each accepted reply adds one unread message for its game, user and role.
                replies.merge(game + "|" + user + "|" + role, 1, Integer::sum);
                return ok(1);
        }
    }

    private synchronized void record(String name, Map<String, String> params) {
        received.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
    }

    /** The helpdesk sign: md5 of the named fields' values (as the client concatenates them) and the key. */
    private boolean helpSign(Map<String, String> p, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(p.get(k));
        }
        return md5(sb.append(helpKey).toString()).equals(p.get("sign"));
    }

    /** The common server's sign: sorted k=v pairs but "sign", joined with &, then the key, md5. */
    private static String buildSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb.append(key).toString());
    }

    /**
     * A pair without "=" gets an empty value, a repeated key keeps its last value, and URLDecoder
     * turns "+" into a space.
     */
    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Lowercase, two hex digits per byte, 32 characters in all, as the sign
                // comparisons expect.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return ok(0);
    }

    /**
     * The common-server endpoints use 0 for success, while the helpdesk endpoints pass 1.
     */
    private static JSONObject ok(int code) throws JSONException {
        return new JSONObject().put("code", code).put("msg", "ok");
    }

    private static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        // The first argument is the platform properties file to read the keys from, and the second
        // is the port. Without a second argument, port 0 lets the system choose, and the chosen
        // port is printed.
        String path = args.length > 0 ? args[0] : "src/main/assets/qdplatinfo.properties";
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            config.load(r);
        }
        StubServer server = new StubServer(config);
        System.out.println("stub server on port " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
