/*
 * Drives the game's first start in Robolectric through the permission dialog, the system
 * permission requests it leads to and the protocol dialog. It then calls initSDK through the
 * shared support class and waits for event 141. A second test feeds a failed channel init to the
 * SDK's callback and waits for event 142. grantRequested answers whatever request the activity
 * made last, so each call must follow a tap that triggers a request.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenrelia.GameTestSupport;
import com.fenrelia.kuyousdk.R;
import com.obvifen.channel.utils.ComLoginHelper;
import com.obvifen.commonsdk.Function.BeforeSdkToGame;
import com.obvifen.commonsdk.configure.QdConfig;
import com.zenberix.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

    /**
     * Grants on the shadow application first so that later permission checks pass, then delivers a
     * result holding a single GRANTED entry, whatever the number of permissions asked.
     */
    private void grantRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    @Test
    public void startAsksPermissionsThenProtocolThenInitsAndAnswers141() throws Throwable {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        viewOnTop("submits").performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        grantRequested();
        viewOnTop("submits").performClick();
        grantRequested();

        game.onNewIntent(new Intent()); // back from another app: the protocol is asked once
        // Counts the shown dialogs that hold the agree button; a second protocol dialog opened by
        // onNewIntent would make this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.obvifen_common_protocol_agree_btn) != null).count());
        viewOnTop("obvifen_common_protocol_agree_btn").performClick();
        assertFalse(ComLoginHelper.getInstance().getIsConfirmProtocol(game));
        // The flag is polled because the config arrives asynchronously after agreeing; the count
        // of one checks that the request was not repeated.
        await(() -> "true".equals(QdConfig.get(QdConfig.Qd_LogCat_Enabled)));
        assertEquals(1, server.received("config").size());

        call("initSDK");
        assertEquals("", awaitEvent(141));
        assertEquals("27", call("getValue", "sdk_id"));

        // the next start finds the consent and shows no protocol dialog
        Dialog before = ShadowDialog.getLatestDialog();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Either no new dialog was made, or the newest one is not showing, since ShadowDialog's
        // list still holds the first activity's dialogs.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(viewOnTop("obvifen_common_protocol_agree_btn"));
    }

    @Test
    public void initFailureFromTheChannelAnswers142() throws Throwable {
        startGame();
        // Calls the channel's init callback directly with code 1, as a failing channel SDK would,
        // and expects event 142 with empty data.
        BeforeSdkToGame.getInstance().initCallBack(1, "channel init failed", null);
        assertEquals("", awaitEvent(142));
    }
}
