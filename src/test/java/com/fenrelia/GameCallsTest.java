/*
 * Tests of the script's calls through KYPlatform: role data reaching the channel manager,
 * setPlayerInfo fields, server selection, anti-addiction, real name and the back-key quit dialog.
 * Results are read three ways: from events printed by the engine bridge, from QCentroSDK log lines
 * through answered, and by reflection from private fields or from the channel manager's last-role
 * Bundle. Plugin is placed directly into QdPluginsManager's private map so that its firstEnter
 * calls can be counted.
 */
package com.fenrelia;

import android.os.Bundle;

import com.obvifen.commonsdk.QdPluginsManager;
import com.zenberix.CommomDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.cn.qdazzle.sdk.QdSdkManager.ROLE_ID;
import static stub.cn.qdazzle.sdk.QdSdkManager.ROLE_LEVEL;
import static stub.cn.qdazzle.sdk.QdSdkManager.ROLE_NAME;
import static stub.cn.qdazzle.sdk.QdSdkManager.SEVER_ID;
import static stub.cn.qdazzle.sdk.QdSdkManager.SEVER_NAME;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends GameTestSupport {

    /** The common SDK's last answer to the platform with this code, as QCentroSDK logged it. */
    static String answered(int code) {
        // Scans every QCentroSDK line in order and keeps the last one that starts with
        // "commonCallFunc code=<code> ". The trailing space keeps code 170 from matching a line
        // for 1700. Returns "" when no line matches.
        String line = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCentroSDK")) {
            line = item.msg.startsWith("commonCallFunc code=" + code + " ") ? item.msg : line;
        }
        return line;
    }

    /** A plugin such as the platform config names: it counts the first entries it is told of. */
    public static class Plugin {
        /**
         * Incremented once per firstEnter call; the sdkUid argument is ignored.
         */
        int firstEnters;

        public void firstEnter(String sdkUid) {
            firstEnters++;
        }
    }

    private long count(int event) {
        // Counts every event printed so far, including those awaitEvent has already consumed.
        return events().stream().filter(e -> e.startsWith(event + ":")).count();
    }

    private static List<String> lastRole() {
        // Fields come back as server id, server name, role id, role name, level. For example,
        // sendData with "1001","Hero","12","300","7","S7" gives [7, S7, 1001, Hero, 12].
        Bundle b = cn.qdazzle.sdk.QdSdkManager.getInstance().getLastRoleStatis();
        return Arrays.asList(b.getString(SEVER_ID), b.getString(SEVER_NAME), b.getString(ROLE_ID),
                b.getString(ROLE_NAME), b.getString(ROLE_LEVEL));
    }

    @Test
    public void roleDataGoesToTheChannelAndEnteringAServerChecksTheHelpdesk() throws Throwable {
        startAndLogin();
        // Login already raises one event 185; entering a server must raise a second one and send
        // exactly one check_svip request.
        await(() -> count(185) == 1);
        call("sendData", "enterGameServer", "1001", "Hero", "12", "300", "7", "S7", "3", "1700000000");
        assertEquals(Arrays.asList("7", "S7", "1001", "Hero", "12"), lastRole());
        assertEquals("3", call("getValue", "vipLevel"));
        assertEquals("1700000000", call("getValue", "registerTime"));
        await(() -> count(185) == 2 && server.received("check_svip").size() == 1);
        assertEquals("1001", server.received("check_svip").get(0).get("role_id"));

        Plugin plugin = new Plugin();
        // Reflection puts the counter into the private plugins map under the name Counter, so
        // firstEnter reaches it without any config change.
        Field plugins = QdPluginsManager.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<String, Object>) plugins.get(QdPluginsManager.getInstance())).put("Counter", plugin);
        call("sendData", "createRole", "1002", "Mage", "1", "0", "8", "S8");
        assertEquals(Arrays.asList("8", "S8", "1002", "Mage", "1"), lastRole());
        // The same new role enters twice, but firstEnters must end at 1.
        call("sendData", "enterGameServer", "1002", "Mage", "1", "0", "8", "S8", "0", "1700000000");
        call("sendData", "enterGameServer", "1002", "Mage", "1", "0", "8", "S8", "0", "1700000000");
        assertEquals(1, plugin.firstEnters); // only the new role's first entry
        call("sendData", "levelChange", "1002", "Mage", "2");
        assertEquals(Arrays.asList("8", "S8", "1002", "Mage", "2"), lastRole());
    }

    @Test
    public void setPlayerInfoKeepsDiamondsAndTotalsUnlessTotalRechargeIsZero() throws Throwable {
        startGame();
        // Index 5 feeds nowDiamond, index 13 feeds AllChongZhi and index 14 feeds AllXiaoFei,
        // giving 300, 60 and 40.
        String[] info = {"sendData", "setPlayerInfo", "1001", "Hero", "12", "300", "7", "S7", "3", "1700000000",
                "", "", "", "60", "40"};
        call(info);
        assertEquals(Arrays.asList("300", "60", "40"), kept());
        // The second call sends diamonds 500 with both totals at "0"; all three fields keep 300,
        // 60 and 40, so a zero total recharge skips the diamond update as well.
        info[5] = "500";
        info[13] = "0";
        info[14] = "0";
        call(info);
        assertEquals(Arrays.asList("300", "60", "40"), kept());
    }

    /** The fields nothing reads back: nowDiamond, AllChongZhi, AllXiaoFei. */
    private static List<String> kept() throws Exception {
        // KYPlatform's static platform field holds the QXSDKPlatform instance, and the three
        // private string fields are read from that instance.
        Field platform = KYPlatform.class.getDeclaredField("platform");
        platform.setAccessible(true);
        String[] values = new String[3];
        String[] names = {"nowDiamond", "AllChongZhi", "AllXiaoFei"};
        for (int i = 0; i < 3; i++) {
            Field f = QXSDKPlatform.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            values[i] = (String) f.get(platform.get(null));
        }
        return Arrays.asList(values);
    }

    @Test
    public void serverSelectionIsAllowedByTheChannelAndByTheServerList() throws Throwable {
        startAndLogin();
        // xuanfu answers event 186 with "1" and logs code 2001 with canselect=1; chkServerlist's
        // "1" is read as the next unread event 186.
        call("sendData", "xuanfu");
        assertEquals("1", awaitEvent(186));
        assertTrue(answered(2001).contains("canselect=1"));
        call("chkServerlist");
        assertEquals("1", awaitEvent(186));
    }

    @Test
    public void antiAddictionOnIsAnsweredByTheChannel() throws Throwable {
        startAndLogin();
        call("chkANTI");
        assertEquals("0#@$0", awaitEvent(187));
        assertTrue(answered(5001), answered(5001).contains("user_type=0"));
    }

    @Test
    public void realNameGoesToTheChannelAndAnswers170() throws Throwable {
        startAndLogin();
        call("showRrevent");
        // showRrevent is checked only through the logged answer to code 170.
        assertTrue(answered(170).contains("cert_status=0"));
    }

    @Test
    public void pressbackAsksToQuitConfirmAnswers155CancelAnswers157() throws Throwable {
        startGame();
        call("pressback");
        // The first dialog's submits button gives an empty event 155 and closes it; a second
        // dialog's cancels button gives an empty event 157.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommomDialog);
        viewOnTop("submits").performClick();
        assertEquals("", awaitEvent(155));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call("pressback");
        viewOnTop("cancels").performClick();
        assertEquals("", awaitEvent(157));
    }
}
