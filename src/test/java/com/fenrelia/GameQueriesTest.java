/*
 * Logs in, then checks that every field of the first event 143 matches a getValue query, except
 * sh_ver. It then checks the answers of isSupport, hasUserCenter, hasLoginOut, getSdkSuffix,
 * isDebug, getSDKId and getFenreliaId against fixed values.
 */
package com.fenrelia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Its own process: the common SDK answers only the first platform that inits it. */
@RunWith(RobolectricTestRunner.class)
public class GameQueriesTest extends GameTestSupport {

    @Test
    public void queriesAnswerFromTheLoginAndTheConfig() throws Throwable {
        startAndLogin();
        // Takes the first event 143 and drops its four-character "143:" prefix.
        String login = events().stream().filter(e -> e.startsWith("143:")).findFirst().get().substring(4);
        assertTrue(login, login.matches("game_id=1001&uid=\\d+&comsdk_token=\\w{32}&comsdk_time=\\d+"
                + "&sdk_id=27&gcid=10638&sh_ver=0&ky_id=0&ky_code=\\w+"));
        // For example, game_id=1001 requires getValue "game_id" to answer "1001"; sh_ver is
        // removed before the split.
        for (String pair : login.replace("&sh_ver=0", "").split("&")) {
            String[] field = pair.split("=");
            assertEquals(field[0], field[1], call("getValue", field[0]));
        }
        assertTrue(call("getValue", "plat_user_name").startsWith("guest_"));
        // isSupport answers with the code it was given when that code is supported, and ""
        // otherwise.
        assertEquals("82", call("isSupport", "82"));
        assertEquals("", call("isSupport", "5"));
        assertEquals("false", call("hasUserCenter"));
        assertEquals("true", call("hasLoginOut"));
        assertEquals("qx", call("getSdkSuffix"));
        assertEquals("true", call("isDebug"));
        assertEquals("27", call("getSDKId"));
        assertEquals("0", call("getFenreliaId"));
    }
}
