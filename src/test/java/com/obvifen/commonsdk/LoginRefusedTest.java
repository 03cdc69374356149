/*
 * Checks what happens when the server rejects the channel's login token. The SDK shows the
 * server's message as a toast and never sends event 143, and the server receives exactly one login
 * request.
 */
package com.obvifen.commonsdk;

import com.fenrelia.GameTestSupport;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest extends GameTestSupport {

    /** The server checks the channel's token with another key than the app signs it with. */
    @Override
    protected void configureServer(Properties config) {
        config.setProperty("channel_private_key", "0123456789abcdef");
    }

    @Test
    public void theServerRefusingTheLoginShowsItsMessageAndSendsNo143() throws Throwable {
        startGame();
        call("initSDK");
        awaitEvent(141);
        call("showLogin");
        // The toast appears asynchronously, so the test waits for it before reading its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("渠道登录校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("login").size());
        assertNoEvent(143);
    }
}
