/*
 * Checks that a run's file log survives an exit as last_comsdk.log. At the next start it is sent
 * to the server as a comsdk_log report, and the file is then deleted.
 */
package com.obvifen.commonsdk.util.report;

import com.fenrelia.GameTestSupport;
import com.fenrelia.KYPlatform;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.io.File;
import java.util.Map;

import org.cocos2dx.javascript.ExitTrap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Its own process: the file log keeps the folder of the first start. */
@RunWith(RobolectricTestRunner.class)
public class LastLogReportTest extends GameTestSupport {

    @Test
    public void lastRunsLogIsReportedAtTheNextStartAndDeleted() throws Throwable {
        startGame();
        ObvifenLoggerHelper.info("LastLogReportTest", "a line of the first run");
        // The exit is trapped and surfaces as a RuntimeException whose status must be 0. Any other
        // throwable fails the test.
        assertEquals(0, ExitTrap.exitStatusOf(() -> {
            try {
                KYPlatform.call(new String[]{"exit"});
            } catch (RuntimeException e) {
                throw e; // the trapped exit
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
        }));
        File last = new File(ObvifenReportLogger.GetSdcardRootPath(game), "last_comsdk.log");
        // The file appears only after the exit, so the test waits for it.
        await(last::exists);

        startGame();
        // The second start uploads the file once and deletes it, and the upload holds the line
        // logged in the first run.
        await(() -> server.received("comsdk_log").size() == 1 && !last.exists());
        Map<String, String> report = server.received("comsdk_log").get(0);
        assertEquals("last_comsdk.log", report.get("file_name"));
        assertTrue(report.get("content").contains("LastLogReportTest: a line of the first run"));
    }
}
