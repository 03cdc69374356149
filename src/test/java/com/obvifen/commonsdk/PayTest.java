/*
 * Checks the pay path. showPayPage sends the order to the server's pay_no call, whose cpData
 * carries the game's fields, and the server's own order number goes to the channel's pay call and
 * comes back in the SDK's answer. That answer is logged under QCentroSDK with code 131 while
 * unpaid and 130 once marked paid. The second test checks the server's pay limit. The limit comes
 * to the game as event 189 while openPayLimit is set, and as a toast otherwise, and neither pay
 * reaches the channel.
 */
package com.obvifen.commonsdk;

import android.os.Bundle;

import com.fenrelia.GameTestSupport;
import com.obvifen.commonsdk.Function.BeforeGameToSdk;
import com.obvifen.commonsdk.Function.BeforeSdkToGame;
import com.obvifen.commonsdk.Function.CommonManger;
import com.obvifen.commonsdk.configure.QdConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.qdazzle.sdk.QdSdkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestSupport {

    /** The game's pay call: zone 7, role 1001, nick Hero, the price in yuan, 60 diamond, its order. */
    private void pay(String price, String order) throws Throwable {
        // Arguments are positional: the price is seventh and the game's order is tenth, which
        // matches the price and ext1 checks on cpData below.
        call("showPayPage", "7", "1001", "", "Hero", "", "", price, "diamond", "60", order,
                "", "", "", "", "", "desc", "ext");
    }

    /** The order in the bundle of the common SDK's answer with this code, waiting for it. */
    private String answeredOrder(int code) throws InterruptedException {
        // Finds the answer in the log. For code 131 and an entry such as "commonCallFunc code=131
        // … order=A1}", the group captures A1 and stops at the first comma or closing brace.
        Pattern answer = Pattern.compile("commonCallFunc code=" + code + " .*order=([^,}]*)");
        // The one-slot array lets the lambda pass the found order out, because a captured local
        // must be effectively final.
        String[] order = new String[1];
        await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCentroSDK")) {
                Matcher m = answer.matcher(item.msg);
                if (m.find()) {
                    order[0] = m.group(1);
                    return true;
                }
            }
            return false;
        });
        return order[0];
    }

    @Test
    public void payTakesTheServersOrderToTheChannelWhichAnswersNotPaidThenPaid() throws Throwable {
        startAndLogin();
        pay("6", "cp001");
        String order = answeredOrder(131);
        JSONObject cpData = new JSONObject(server.received("pay_no").get(0).get("cpData"));
        assertEquals("6", cpData.getString("price"));
        assertEquals("60", cpData.getString("amount"));
        assertEquals("7", cpData.getString("sid"));
        assertEquals("1001", cpData.getString("rid"));
        assertEquals("Hero", cpData.getString("roleName"));
        assertEquals("cp001", cpData.getString("ext1"));
        assertEquals("desc", cpData.getString("description"));
        assertEquals(QdConfig.get(QdConfig.Qd_ComSdk_UID), cpData.getString("platformUserId"));
        assertFalse(order.isEmpty());
        // The channel gets the server's order number, not the game's cp001.
        assertNotEquals("cp001", order);
        assertTrue(ShadowLog.getLogsForTag("QdSdkStandIn").stream()
                .anyMatch(item -> item.msg.startsWith("pay order=" + order + " money=6 ")));

        QdSdkManager.getInstance().setPaidForTest(true);
        pay("6", "cp002");
        // Once paid, the channel answers with code 130 and a fresh server order, and each pay
        // makes its own pay_no request.
        assertNotEquals(order, answeredOrder(130));
        assertEquals(2, server.received("pay_no").size());

        // a later payment answers its own callback
        PayData more = new PayData();
        more.price = 6;
        more.amount = 60;
        more.roleId = "1001";
        more.roleName = more.userName = "Hero";
        more.userId = call("getValue", "uid");
        more.serverId = "7";
        more.order = more.extra = "cp005";
        List<Integer> heard = new CopyOnWriteArrayList<Integer>();
        // The wait ends once the callback passed with this pay has heard exactly status 0.
        BeforeGameToSdk.getInstance().pay(more.getOldPayMap(), (status, reason, msg) -> heard.add(status));
        await(() -> heard.equals(List.of(0)));
    }

    @Test
    public void payPastTheServersLimitGoesToTheGameAfterOpenPayLimitElseToAToast() throws Throwable {
        startAndLogin();
        pay("98", "cp003");
        String limit = awaitEvent(189);
        assertTrue(limit, limit.startsWith("1#@$") && limit.length() > 4);

        // openPayLimit is private and static, so reflection sets it to false with a null target.
        Field open = CommonManger.class.getDeclaredField("openPayLimit");
        open.setAccessible(true);
        open.set(null, false);
        pay("98", "cp004");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the limit message without its four-character "1#@$" prefix, and event
        // 189 is not sent a second time.
        assertEquals(limit.substring(4), ShadowToast.getTextOfLatestToast());
        assertEquals(1, events().stream().filter(e -> e.startsWith("189:")).count());
        assertEquals(2, server.received("pay_no").size());
        assertFalse(ShadowLog.getLogsForTag("QdSdkStandIn").stream().anyMatch(item -> item.msg.startsWith("pay ")));

        Bundle percent = new Bundle();
        percent.putString("type", "1");
        percent.putString("pay_msg", "limit 100%");
        // A channel answer with code 2 and a type-1 bundle reaches the game as event 189, carrying
        // its message after "1#@$".
        BeforeSdkToGame.getInstance().paySDKCallBack(2, "limit 100%", percent);
        assertEquals("1#@$limit 100%", awaitEvent(189));
    }
}
