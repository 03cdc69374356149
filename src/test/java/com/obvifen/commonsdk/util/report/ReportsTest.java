/*
 * Checks the timed online reports with the server's interval set to one second. Reports repeat
 * after login and stop on logout or once the server refuses one. The phone number is posted after
 * login, and the device info has its keys and a device id that stays the same.
 */
package com.obvifen.commonsdk.util.report;

import android.os.Looper;

import com.fenrelia.GameTestSupport;
import com.obvifen.commonsdk.Function.CommonManger;
import com.obvifen.commonsdk.configure.QdDeviceInfo;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends GameTestSupport {

    @Override
    protected void configureServer(Properties config) {
        // A one-second interval lets a few seconds of main-looper time cover several reports.
        config.setProperty("server.online_interval", "1");
    }

    private long onlineReports() {
        // Counts only reports of type online, leaving out the login and offline ones.
        return server.received("online_report").stream().filter(r -> "online".equals(r.get("report_type"))).count();
    }

    private void advance(int seconds) {
        // Moves the main looper's clock forward, running the timers that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void onlineReportRepeatsOnTheServersIntervalAndStopsOnLogout() throws Throwable {
        CommonManger.phoneNum = "13800138000";
        startAndLogin();
        assertEquals("login", server.received("online_report").get(0).get("report_type"));
        advance(3);
        // Three seconds at one report per second must give at least two online reports. The check
        // is a lower bound, not an exact count.
        assertTrue(onlineReports() >= 2);
        // the phone number goes to the server after the login
        await(() -> ShadowLog.getLogsForTag("CommonManger").stream()
                .anyMatch(l -> l.msg.equals("require send phoneNum ret code = 0")));
        assertEquals("13800138000", server.received("user_phone").get(0).get("tel_num"));

        call("loginOut");
        awaitEvent(149);
        long before = onlineReports();
        assertTrue(server.received("online_report").stream().anyMatch(r -> "offline".equals(r.get("report_type"))));
        advance(5);
        // After logout, the count stays the same across five more seconds.
        assertEquals(before, onlineReports());
    }

    @Test
    public void refusedOnlineReportStopsIt() throws Throwable {
        startAndLogin();
        // a server that has lost the session refuses the next report with code 2
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/qdplatinfo.properties")) {
            config.load(in);
        }
        // The new server is built from the app's own properties without the one-second interval
        // override, and it starts on the proxy port so that requests keep reaching it.
        server.stop();
        server = new StubServer(config);
        server.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        advance(1);
        // The new server records the one report it refuses, and no further report arrives in the
        // next five seconds.
        assertEquals(1, onlineReports());
        advance(5);
        assertEquals(1, onlineReports());
    }

    @Test
    public void deviceInfoHasItsKeysAndAStableDeviceId() throws Throwable {
        startGame();
        QdDeviceInfo info = QdDeviceInfo.getInstance();
        assertTrue(info.getDeviceInfo().keySet().containsAll(List.of("operate_system", "device_type",
                "system_version", "network_type", "imei", "mac_addr", "resolution", "android_id", "oaid")));
        String id = info.getComDevID();
        // The id is 32 lowercase hex digits and is the same on a second call.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, info.getComDevID());
    }
}
