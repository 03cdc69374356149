/*
 * Tests of the helpdesk pages and the chat dialog. Each test drives either the game or a bare
 * AlveliaSDK, then rebuilds the Webview or ChatDialog activity from its started intent. It then
 * checks the loaded URL and its md5 sign, the buttons, the JavaScript bridge registered as
 * ObvifenClientService and the file chooser. configureServer keeps the loaded properties so the
 * expected signs can be recomputed from the same ids and key. view and opened are also used by
 * HelpdeskBadSignTest.
 */
package com.alvelia.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvelia.sdk.utils.HashTool;
import com.fenrelia.GameTestSupport;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest extends GameTestSupport {
    private Properties config;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Override
    protected void configureServer(Properties c) {
        config = c;
    }

    /**
     * Resolves the id name in the activity's own package and returns whatever findViewById gives
     * for that id.
     */
    static View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** Builds the activity of this type that the app started last. */
    static <T extends Activity> T opened(Class<T> type) {
        // Drains the queue of started intents and returns the first one for this class, built
        // through setup. Intents consumed here, including those for other classes, are no longer
        // available to later getNextStartedActivity calls.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, i).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static WebView page(Webview w) {
        return (WebView) view(w, "alvelia_webview_page");
    }

    /** An integrator's AlveliaSDK on its own activity (no game), once it has the helpdesk's number. */
    private AlveliaSDK integrator() throws InterruptedException {
        // Built on a plain Activity from the server properties' game id, key, platform id and
        // ditch id, with null as the fifth argument. The wait below blocks until the SDK has
        // logged its helpdesk number-request result.
        AlveliaSDK sdk = new AlveliaSDK(config.getProperty("alvelia_game_id"), config.getProperty("alvelia_game_key"),
                config.getProperty("alvelia_platform_id"), config.getProperty("ditch_id"), null,
                Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> ShadowLog.getLogsForTag("Alvelia").stream().anyMatch(l -> l.msg.contains("getServiceNumber Request result")));
        return sdk;
    }

    @Test
    public void customerServiceAndSvipOpenTheRolesSignedPages() throws Throwable {
        startAndLogin();
        // Enters server 7 (named S7) as role 1001 named Hero; both page URLs must carry these
        // values.
        call("sendData", "enterGameServer", "1001", "Hero", "12", "300", "7", "S7", "3", "1700000000");
        String uid = call("getValue", "uid");
        assertFalse(uid.isEmpty());
        // Each sign's input starts with game id + platform id + ditch id, followed by the page's
        // own values, and ends with the key.
        String ids = config.getProperty("alvelia_game_id") + config.getProperty("alvelia_platform_id") + config.getProperty("ditch_id");
        String key = config.getProperty("alvelia_game_key");

        call("pressCustomerService");
        Uri ques = Uri.parse(shadowOf(page(opened(Webview.class))).getLastLoadedUrl());
        assertEquals("/api/index_v2.0.php", ques.getPath());
        assertEquals("1001", ques.getQueryParameter("role_id"));
        assertEquals(uid, ques.getQueryParameter("user_number"));
        assertEquals("Hero", ques.getQueryParameter("u_name"));
        // Worked case for the customer-service page: md5(ids + "1001" + uid + key), with the role
        // id placed before the uid.
        assertEquals(HashTool.md5(ids + "1001" + uid + key), ques.getQueryParameter("sign"));

        call("pressSVIP");
        Webview svip = opened(Webview.class);
        Uri url = Uri.parse(shadowOf(page(svip)).getLastLoadedUrl());
        assertEquals("/api/svip_v2.0.php", url.getPath());
        assertEquals("7", url.getQueryParameter("server_id"));
        // The SVIP sign puts server id 7 before role 1001, which gives md5(ids + "7" + "1001" +
        // uid + key).
        assertEquals(HashTool.md5(ids + "7" + "1001" + uid + key), url.getQueryParameter("sign"));

        // a single page: no back or forward; reload reloads, close closes
        assertFalse(view(svip, "alvelia_btn_back").isClickable());
        assertFalse(view(svip, "alvelia_btn_forward").isClickable());
        view(svip, "alvelia_btn_reload").performClick();
        assertEquals(1, shadowOf(page(svip)).getReloadInvocations());
        view(svip, "alvelia_btn_close").performClick();
        assertTrue(svip.isFinishing());
    }

    @Test
    public void vipChatShowsTheHelpdesksNumberAndItsButtonsAct() throws Throwable {
        AlveliaSDK sdk = integrator();
        String number = "800000301"; // the stand-in's number for helpdesk game 301
        // Each callIMQQService(true) starts a new ChatDialog, so the dialog is opened twice to
        // test both buttons.
        sdk.callIMQQService(true);
        ChatDialog chat = opened(ChatDialog.class);
        assertEquals(number, ((TextView) view(chat, "alvelia_chat_number")).getText().toString());
        view(chat, "alvelia_dialog_cancel").performClick();
        assertTrue(chat.isFinishing());
        // Cancel must start nothing; opened has already consumed the dialog's own intent, so the
        // queue is now empty.
        assertNull(app.getNextStartedActivity());

        sdk.callIMQQService(true);
        chat = opened(ChatDialog.class);
        view(chat, "alvelia_dialog_confirm").performClick();
        assertTrue(chat.isFinishing());
        // Confirm finishes the dialog and starts an activity whose data URL ends with the helpdesk
        // number.
        assertEquals("http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + number,
                app.getNextStartedActivity().getDataString());
    }

    @Test
    public void pageScriptCallsReachTheDevice() throws Throwable {
        integrator().callChatPage();
        // Each call passes an action name and an optional argument and answers either SUCCESS or
        // FAIL.
        JSLinker linker = (JSLinker) shadowOf(page(opened(Webview.class))).getJavascriptInterface("ObvifenClientService");

        assertEquals("SUCCESS", linker.ObvifenJSLinker("toastMessage", "saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals("SUCCESS", linker.ObvifenJSLinker("makeCall", "4008001234"));
        Intent dial = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4008001234", dial.getAction() + " " + dial.getDataString());
        assertEquals("SUCCESS", linker.ObvifenJSLinker("openBrowser", "http://help.vendor.example/faq"));
        Intent browse = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://help.vendor.example/faq", browse.getAction() + " " + browse.getDataString());
        // getLogFiles takes no argument and still answers SUCCESS; an unknown action such as
        // formatDisk answers FAIL.
        assertEquals("SUCCESS", linker.ObvifenJSLinker("getLogFiles"));
        assertEquals("FAIL", linker.ObvifenJSLinker("formatDisk", "x"));
    }

    @Test
    public void otherSitesOpenOutsideThePageAndUploadsAnswerWhatWasChosen() throws Throwable {
        integrator().callChatPage();
        Webview chat = opened(Webview.class);
        WebView web = page(chat);
        // Keeps the loaded page's scheme and host and changes only the path, so the client loads
        // it inside the page.
        String next = Uri.parse(shadowOf(web).getLastLoadedUrl()).buildUpon().path("/api/next.html").build().toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        // A URL on another host is not loaded into the page: the last loaded URL stays next, and a
        // view intent for it is started instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://elsewhere.example/", app.getNextStartedActivity().getDataString());

        // Two items in the ClipData give two Uris, a cancelled picker gives null, and OK with no
        // data gives a single content Uri.
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://media/1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/2")));
        assertEquals(2, chosen(chat, web, Activity.RESULT_OK, picked).length);
        assertNull(chosen(chat, web, Activity.RESULT_CANCELED, null));
        assertEquals("content", chosen(chat, web, Activity.RESULT_OK, null)[0].getScheme()); // the photo
    }
}
