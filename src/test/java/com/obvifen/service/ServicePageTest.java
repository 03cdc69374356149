/*
 * Checks QdWebview. Before login, it shows only a toast and starts nothing. After login, it starts
 * the page activity and loads the URL under a loading dialog that closes when the page finishes.
 * It also checks the back, forward, reload and close buttons, that links elsewhere go to an
 * outside activity, and that an activity result becomes URIs.
 */
package com.obvifen.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrelia.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicePageTest extends GameTestSupport {
    private static final String PAGE = "http://service.vendor.example/faq.html";
    private QdWebview page;

    private int id(String name) {
        // Resolves a view id by its name within the page's own package.
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }

    private View view(String name) {
        return page.findViewById(id(name));
    }

    @Test
    public void afterLoginTheServicePageOpensUnderItsLoadingDialog() throws Throwable {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        startGame();
        QdWebview.start(game, PAGE, "", false, true);
        assertEquals("功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());

        call("initSDK");
        call("showLogin");
        awaitEvent(143);
        QdWebview.start(game, PAGE, "", false, true);
        Intent intent = app.getNextStartedActivity();
        assertEquals(QdWebview.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent runs its setup, which gives the page its
        // views.
        page = Robolectric.buildActivity(QdWebview.class, intent).setup().get();
        WebView web = (WebView) view("qdservice_webview_page");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog's image is checked only for having a drawable.
        assertNotNull(((ImageView) loading.findViewById(id("qdservice_loading_img"))).getDrawable());
        shadow.getWebViewClient().onPageFinished(web, PAGE);
        assertFalse(loading.isShowing());

        // Two history entries give the page somewhere to go back and forward to, and each button
        // click must reach the WebView exactly once.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "#answer");
        view("qdservice_btn_back").performClick();
        view("qdservice_btn_forward").performClick();
        view("qdservice_btn_reload").performClick();
        assertEquals("1 1 1", shadow.getGoBackInvocations() + " " + shadow.getGoForwardInvocations() + " " + shadow.getReloadInvocations());

        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        // A link to another site is not loaded in the page: the last loaded URL stays PAGE, and an
        // outside activity receives the link as its data.
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals("http://elsewhere.example/", app.getNextStartedActivity().getDataString());
        Intent picked = new Intent();
        // Two URIs in the clip data give two results, and a cancel gives null. An OK with no
        // intent gives one content URI.
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://media/1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/2")));
        assertEquals(2, chosen(page, web, Activity.RESULT_OK, picked).length);
        assertNull(chosen(page, web, Activity.RESULT_CANCELED, null));
        assertEquals("content", chosen(page, web, Activity.RESULT_OK, null)[0].getScheme()); // the photo
        view("qdservice_btn_close").performClick();
        // Close clears the history and finishes the activity.
        assertTrue(shadow.wasClearHistoryCalled());
        assertTrue(page.isFinishing());
    }
}
