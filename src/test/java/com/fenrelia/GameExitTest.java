/*
 * Logs in, then calls exit inside ExitTrap. It expects status 0, the floating view hidden and the
 * game activity finishing. It also expects last_comsdk.log, absent before exit, to appear
 * afterwards under the SDK's root folder.
 */
package com.fenrelia;

import com.obvifen.commonsdk.util.report.ObvifenReportLogger;

import java.io.File;

import org.cocos2dx.javascript.ExitTrap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Its own process: the SDK's log stays in the folder of the first start. */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest extends GameTestSupport {

    @Test
    public void exitLeavesTheChannelClosesTheSdkLogAndEndsTheGame() throws Throwable {
        startAndLogin();
        File last = new File(ObvifenReportLogger.GetSdcardRootPath(game) + "last_comsdk.log");
        assertFalse(last.exists());
        assertTrue(cn.qdazzle.sdk.QdSdkManager.getInstance().isFloatShown());
        // The result of exitStatusOf must be 0. call throws Throwable, so anything other than a
        // RuntimeException is rethrown wrapped in an AssertionError.
        assertEquals(0, ExitTrap.exitStatusOf(() -> {
            try {
                call("exit");
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
        }));
        assertFalse(cn.qdazzle.sdk.QdSdkManager.getInstance().isFloatShown());
        assertTrue(game.isFinishing());
        // The log file may be written after exit returns, so its appearance is awaited rather than
        // asserted at once.
        await(last::exists);
    }
}
