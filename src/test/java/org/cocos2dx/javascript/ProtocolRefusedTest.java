/*
 * At a first start, with both storage permissions granted before the activity is built, tapping
 * cancel on the protocol dialog must make the game exit with status 0 and finish its activity.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.view.View;

import com.fenrelia.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRefusedTest extends GameTestSupport {

    @Test
    public void refusingTheProtocolAtTheFirstStartEndsTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        View refuse = viewOnTop("obvifen_common_protocol_cancel_btn");
        // ExitTrap turns the exit call into an exception, so the test JVM keeps running and the
        // exit status can be compared.
        assertEquals(0, ExitTrap.exitStatusOf(refuse::performClick));
        assertTrue(game.isFinishing());
    }
}
