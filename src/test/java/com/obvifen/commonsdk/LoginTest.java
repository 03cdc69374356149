/*
 * Logs in through initSDK and showLogin, then checks that the fields of event 143 match getValue,
 * the server's login report and QdConfig. It also checks that the helpdesk checks run once after
 * login. The periodic online report must survive one failed timer round, and loginOut must send an
 * offline report for the same uid.
 */
package com.obvifen.commonsdk;

import android.os.Looper;

import com.fenrelia.GameTestSupport;
import com.obvifen.commonsdk.Function.BeforeSdkToGame;
import com.obvifen.commonsdk.configure.QdConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTestSupport {

    /**
     * One test for login and logout: getValue reads the platform that got the login, and only a
     * process's first platform gets the SDK's answers (its callbacks are kept once set).
     */
    @Test
    public void loginGives143FromTheServerThenHelpdeskEventsAndLoginOutGives149() throws Throwable {
        startGame();
        call("initSDK");
        awaitEvent(141);
        // the channel's answer before any login finds no callback of the game's yet
        BeforeSdkToGame.getInstance().logoutSDKCallBack(1, "not logged in", null);
        call("showLogin");
        Map<String, String> login = new LinkedHashMap<>();
        // Event 143 is a query string such as game_id=1001&uid=…. Splitting each pair with a limit
        // of 2 keeps any '=' inside a value, and the LinkedHashMap keeps the field order that the
        // next assertion compares.
        for (String pair : awaitEvent(143).split("&")) {
            String[] kv = pair.split("=", 2);
            login.put(kv[0], kv[1]);
        }
        assertEquals(Arrays.asList("game_id", "uid", "comsdk_token", "comsdk_time", "sdk_id", "gcid", "sh_ver",
                "ky_id", "ky_code"), Arrays.asList(login.keySet().toArray()));
        Map<String, String> report = server.received("online_report").get(0);
        assertEquals("login", report.get("report_type"));
        for (String key : login.keySet()) {
            assertFalse(key, login.get(key).isEmpty());
            // Only fields that the report also carries are compared, so the report may lack some
            // login fields.
            if (report.containsKey(key)) {
                assertEquals(key, report.get(key), login.get(key));
            }
            // sh_ver is left out of the getValue check. Every other login field must read back the
            // same value.
            if (!key.equals("sh_ver")) {
                assertEquals(key, login.get(key), call("getValue", key));
            }
        }
        assertEquals("1001", login.get("game_id"));
        assertEquals("10638", login.get("gcid"));
        JSONObject channel = new JSONObject(server.received("login").get(0).get("ditchSdkData"));
        assertEquals(channel.getString("sdk_user_id"), call("getValue", "comsdk_name"));
        assertEquals(login.get("uid"), QdConfig.get(QdConfig.Qd_ComSdk_UID));
        // Events are recorded as code:payload, so this waits for event 185 with payload 0 and
        // event 188 with payload 1.
        await(() -> events().contains("185:0") && events().contains("188:1"));
        assertEquals(1, server.received("check_message").size());
        assertEquals(1, server.received("check_status").size());

        // a timer report that fails keeps the online reports going
        String url = QdConfig.OnlineReportUrl, backup = QdConfig.OnlineReportUrl_backup;
        // With both report URLs pointing at an unknown path, the report due within the next 301
        // seconds fails at both URLs. The URLs are restored before the next 301 seconds, and the
        // newest report must then still be an online one.
        QdConfig.OnlineReportUrl = QdConfig.OnlineReportUrl_backup = "http://comsdk.vendor.example/api/no_such.php";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        QdConfig.OnlineReportUrl = url;
        QdConfig.OnlineReportUrl_backup = backup;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        List<Map<String, String>> online = server.received("online_report");
        assertEquals("online", online.get(online.size() - 1).get("report_type"));

        call("loginOut");
        assertEquals("", awaitEvent(149));
        List<Map<String, String>> reports = server.received("online_report");
        assertEquals("offline", reports.get(reports.size() - 1).get("report_type"));
        // The offline report carries the uid of the session that just ended.
        assertEquals(login.get("uid"), reports.get(reports.size() - 1).get("uid"));
    }
}
