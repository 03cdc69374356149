package com.obvifen.commonsdk.util.report;

import com.fenrelia.GameTestSupport;
import com.obvifen.commonsdk.configure.QdConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Its own process: QdCrashHandler keeps the default handler it finds at its first init. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends GameTestSupport {

    @Test
    public void uncaughtExceptionIsReportedFlaggedAndHandedToThePreviousHandler() throws Throwable {
        List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        // This is set before startGame so that QdCrashHandler's first init takes it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        startGame();
        // the server config turns the crash report on and names the log URLs
        await(() -> "true".equals(QdConfig.get(QdConfig.Qd_LogCat_Enabled)));
        assertEquals("http://log.vendor.example/api/v2/logcat.php", QdConfig.get(QdConfig.Qd_LogCat_Post_URL));
        assertEquals("http://log.vendor.example/api/v2/comsdk_log.php", QdConfig.get(QdConfig.Qd_Performance_Post_URL));
        assertEquals("false", QdConfig.get(QdConfig.Qd_ObvifenPay_Enabled));
        // Before any crash, no report is flagged.
        assertFalse(QdCrashHandler.getInstance().getIsReport());

        RuntimeException crash = new IllegalStateException("game crashed");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // Joining makes sure the handler chain has run before the checks.
        thread.join();

        // The exception is handed on exactly once, and unchanged.
        assertEquals(List.of(crash), handedOn);
        assertTrue(QdCrashHandler.getInstance().getIsReport());
        assertEquals(1, server.received("logcat").size());
        // the report is the dump file: its header is written just before logcat is run
        assertTrue(server.received("logcat").get(0).get("content").contains("- logcat -"));
        // The report is sent with log type "crash".
        assertEquals("crash", server.received("logcat").get(0).get("log_type"));
    }
}
