/*
 * Runs the game with a game key that differs from the helpdesk's, logs in, and checks that the
 * helpdesk's refused replies raise neither event 185 nor event 188. It then checks that the chat
 * dialog shows the number 800000001.
 */
package com.alvelia.sdk;

import android.widget.TextView;

import com.fenrelia.GameTestSupport;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** A helpdesk whose key differs from the app's: it refuses every sign. */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskBadSignTest extends GameTestSupport {

    @Override
    protected void configureServer(Properties config) {
        config.setProperty("alvelia_game_key", "0123456789abcdef");
    }

    /**
     * Counts the captured log lines under the tag whose message contains the text; ShadowLog has
     * kept them since the base class called setupLogging.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void refusedHelpdeskAnswersChangeNothing() throws Throwable {
        startGame();
        call("initSDK");
        call("showLogin");
        awaitEvent(143);
        // Waits for two QCentroSDK lines with code=1200 status=1 and one Alvelia number-request
        // result before checking the events.
        await(() -> logged("QCentroSDK", "code=1200 status=1") == 2 && logged("Alvelia", "getServiceNumber Request result") == 1);
        idle();
        // idle has already drained main-thread work, so any event those answers queued would have
        // been printed by now.
        assertNoEvent(185);
        assertNoEvent(188);

        ChatDialog.start(game, true);
        assertEquals("800000001", ((TextView) HelpdeskTest.view(HelpdeskTest.opened(ChatDialog.class), "alvelia_chat_number")).getText().toString());
    }
}
