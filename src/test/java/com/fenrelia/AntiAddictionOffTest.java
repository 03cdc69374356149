/*
 * Sets the server's anti_addiction login setting to "0", logs in and calls chkANTI. It expects
 * event 187 with "0#@$0" and a QCentroSDK line for code 5001 containing user_type=1. In
 * GameCallsTest, where the setting keeps its loaded value, the same line contains user_type=0
 * instead.
 */
package com.fenrelia;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login's anti_addiction "0": the common SDK answers chkANTI itself, not the channel. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionOffTest extends GameTestSupport {

    @Override
    protected void configureServer(Properties config) {
        config.setProperty("server.anti_addiction", "0");
    }

    @Test
    public void antiAddictionOffIsAnsweredByTheCommonSdk() throws Throwable {
        startAndLogin();
        call("chkANTI");
        assertEquals("0#@$0", awaitEvent(187));
        assertTrue(GameCallsTest.answered(5001), GameCallsTest.answered(5001).contains("user_type=1"));
    }
}
