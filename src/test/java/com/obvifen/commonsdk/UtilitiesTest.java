/*
 * Exercises helpers on their own, and none of these tests starts the game. It covers HTTP requests
 * with backup URLs and compression, QdLooper's task queue, PayData's two maps, the MD5 helper and
 * the file log. It also covers the custom-URL protocol dialog, the two button dialogs and the
 * name-based resource lookup of the channel's pages.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alvelia.sdk.utils.HashTool;
import com.alvelia.sdk.utils.MakeLog;
import com.fenrelia.GameTestSupport;
import com.fenrelia.kuyousdk.R;
import com.obvifen.channel.utils.ComLoginHelper;
import com.obvifen.channel.utils.ProtocolDialog;
import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.QdLooper;
import com.zenberix.CommomDialog;
import com.zenberix.PermissionDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends GameTestSupport {
    /**
     * A path the server does not know, used wherever a request has to fail.
     */
    private static final String UNKNOWN = "http://comsdk.vendor.example/api/no_such.php";

    @Test
    public void httpRequestsFallBackToTheBackupUrl() throws Exception {
        // When the first URL fails, doRequest moves on to the second. The server's sign error
        // answer still comes back as text.
        String answer = HttpRequestUtil.doRequest(UNKNOWN, QdConfig.UserPhoneUrl, Map.of("tel_num", "1"));
        assertEquals("1", server.received("user_phone").get(0).get("tel_num"));
        assertTrue(answer, answer.contains("sign error"));
        // With no backup URL, a failing request throws.
        assertThrows(Exception.class, () -> HttpRequestUtil.doRequest(UNKNOWN, Map.of("a", "b")));

        // The body is data= followed by a JSON object holding the app's own game_id.
        String config = "data={\"qdCommonSdkInfo\":{\"game_id\":\""
                + QdPlatInfo.getCommAppid(RuntimeEnvironment.getApplication()) + "\"}}";
        String posted = new HttpRequestUtil().httpPostWithRetry(UNKNOWN, QdConfig.ConFigUrl, config);
        assertTrue(posted, posted.contains("logcat_url"));
        // A sendPost straight to the config URL returns the same text as the retry that fell back
        // to it.
        assertEquals(posted, HttpRequestUtil.sendPost(QdConfig.ConFigUrl, config, 5000));
        // A failing GET returns an empty string instead of throwing.
        assertEquals("", HttpRequestUtil.sendGet(UNKNOWN, "", 5000));
        HttpRequestUtil.sendGet(QdConfig.ConFigUrl, "a=1", 5000); // its params travel in the query
        assertEquals("a=1", server.received("config").get(server.received("config").size() - 1).get("query"));

        byte[] data = "a log line\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        // Compressing and then unzipping must give back the same 1100 bytes: 100 copies of the
        // 11-byte line.
        assertArrayEquals(data, HttpRequestUtil.unzip(new ByteArrayInputStream(HttpRequestUtil.compress(data))));
    }

    @Test
    public void looperRunsQueuedTasksInOrderThenStops() throws Exception {
        List<Integer> ran = new CopyOnWriteArrayList<Integer>();
        CountDownLatch done = new CountDownLatch(3);
        QdLooper looper = new QdLooper();
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            looper.appendInLoop(() -> {
                ran.add(n);
                done.countDown();
            });
        }
        // A stopLoop called right after loop does not drop the three tasks already queued, and
        // they run in the order they were appended.
        looper.loop();
        looper.stopLoop();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2, 3), ran);
        // The first pause lets the loop end before a fourth task is queued. The second pause gives
        // a running loop time to take it, so an unchanged list shows that the stopped loop ignores
        // it.
        Thread.sleep(200);
        looper.appendInLoop(() -> ran.add(4)); // the stopped loop takes no more
        Thread.sleep(300);
        assertEquals(List.of(1, 2, 3), ran);
    }

    @Test
    public void payMapsHashAndHelpdeskLog() throws Exception {
        PayData pay = new PayData();
        pay.order = "order-1";
        pay.extra = "extra-1";
        // getPayMap puts order under extra and extra under ext1, and getOldPayMap maps them the
        // other way round.
        assertEquals("order-1", pay.getPayMap().get("extra"));
        assertEquals("extra-1", pay.getPayMap().get("ext1"));
        assertEquals("extra-1", pay.getOldPayMap().get("extra"));
        assertEquals("order-1", pay.getOldPayMap().get("ext1"));

        // md5 returns 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashTool.md5("abc"));

        MakeLog.initMakeLog("alvelia.log", RuntimeEnvironment.getApplication());
        MakeLog.i("Net", "sent");
        String log = new String(Files.readAllBytes(Paths.get(MakeLog.getLogFilePath())), StandardCharsets.UTF_8);
        // Each entry is written as [level][tag]message followed by a newline, and i logs at the
        // information level.
        assertTrue(log, log.endsWith("[information][Net]sent\n"));
        MakeLog.closeLog();
        MakeLog.closeLog(); // with no stream open there is nothing to close
    }

    @Test
    public void customUrlProtocolShowsAUrlAndAnswersAtOnceWithoutOneOrAfterConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        ProtocolDialog.IProtocolDialogCallback callback = new ProtocolDialog.IProtocolDialogCallback() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onConfirm() {
                heard.add("confirm");
            }
        };
        ComLoginHelper helper = ComLoginHelper.getInstance();
        // An empty URL shows no dialog and confirms at once.
        helper.showProtocolDialog4CustomUrl(activity, "", callback);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("confirm"), heard);
        helper.showProtocolDialog4CustomUrl(activity, "http://sdk.vendor.example/custom.html", callback);
        // With a URL, the dialog shows and nothing is reported until it is answered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("confirm"), heard);
        helper.setIsConfirmProtocol(activity, false);
        helper.showProtocolDialog4CustomUrl(activity, "http://sdk.vendor.example/custom.html", callback);
        // After setIsConfirmProtocol(activity, false), the same call with a URL confirms at once.
        assertEquals(List.of("confirm", "confirm"), heard);
    }

    @Test
    public void dialogsShowLabelledButtonsCancelDismissesConfirmOnlyReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        Dialog quit = new CommomDialog(activity, "quit?", (d, ok) -> heard.add("quit " + ok))
                .setPositiveButton("OK").setNegativeButton("No");
        Dialog permission = new PermissionDialog(activity, "storage", (d, ok) -> heard.add("permission " + ok))
                .setPositiveButton("OK");
        quit.show();
        permission.show();
        // A dialog given a negative label shows its cancels button. Without one, both cancels and
        // lineView are hidden.
        assertEquals(View.VISIBLE, quit.findViewById(R.id.cancels).getVisibility());
        assertEquals(View.GONE, permission.findViewById(R.id.cancels).getVisibility());
        assertEquals(View.GONE, permission.findViewById(R.id.lineView).getVisibility());

        permission.findViewById(R.id.submits).performClick();
        quit.findViewById(R.id.submits).performClick();
        // Submit reports true but leaves both dialogs showing. Only cancels dismisses a dialog,
        // and it reports false.
        assertTrue(permission.isShowing() && quit.isShowing());
        quit.findViewById(R.id.cancels).performClick();
        assertFalse(quit.isShowing());
        assertEquals(List.of("permission true", "quit true", "quit false"), heard);

        // the channel SDK's pages find the app's resources by name
        assertEquals(R.id.submits, stub.cn.qdazzle.sdk.common.utils.ResUtil.getId(activity, "submits"));
        // Layouts are resolved by name the same way as ids.
        assertEquals(R.layout.dialog_commom, stub.cn.qdazzle.sdk.common.utils.ResUtil.getLayoutId(activity, "dialog_commom"));
    }
}
