/*
 * Drives the share calls through call and checks the event that answers each one. Every answer is
 * the platform, a code and a result joined by "#@$", with code 0 on success. The first test runs
 * one QQ session in order, because authorize must come before isAuthorize, getUserInfo and
 * removeAuthorize. The second test checks the two error answers.
 */
package com.fenrelia.share;

import android.content.pm.PackageInfo;

import com.fenrelia.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameTestSupport {

    @Test
    public void eachShareCallAnswersItsEventWithTheSdksAnswer() throws Throwable {
        startGame();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package under QQ's package name so the share code sees the QQ client as
        // installed, and isClientValid answers true.
        shadowOf(game.getPackageManager()).installPackage(qq);

        call("getPlatformList");
        assertEquals("Wechat,WechatMoments,QQ,QZone,SinaWeibo", awaitEvent(160));
        call("isClientValid", "QQ");
        assertEquals("QQ#@$0#@$true", awaitEvent(166));
        call("isSupportAuthorize", "QZone");
        assertEquals("QZone#@$0#@$false", awaitEvent(165));
        call("authorize", "QQ");
        String authorized = awaitEvent(161);
        // The prefix "QQ#@$0#@$" is 9 characters long, so substring(9) is the token that authorize
        // hands back. Only the prefix is fixed here.
        assertTrue(authorized, authorized.startsWith("QQ#@$0#@$"));
        call("isAuthorize", "QQ");
        assertEquals("QQ#@$0#@$true", awaitEvent(162));
        call("getUserInfo", "QQ");
        String info = awaitEvent(164);
        // The user info must hold "QQ_" followed by that token, which ties getUserInfo to the
        // earlier authorize.
        assertTrue(info, info.startsWith("QQ#@$0#@$") && info.contains("QQ_" + authorized.substring(9)));
        call("share", "QQ", "Title", "Text", "http://game.vendor.example/");
        assertEquals("QQ#@$0#@$Title", awaitEvent(167));
        call("removeAuthorize", "QQ");
        // removeAuthorize answers with an empty result after the code, and the next isAuthorize
        // turns false.
        assertEquals("QQ#@$0#@$", awaitEvent(163));
        call("isAuthorize", "QQ");
        assertEquals("QQ#@$0#@$false", awaitEvent(162));
    }

    @Test
    public void unknownPlatformOrMissingClientAnswersTheError() throws Throwable {
        startGame();
        call("authorize", "Line");
        // An unknown platform answers with code -1 and a reason in place of a result.
        assertEquals("Line#@$-1#@$unknown platform", awaitEvent(161));
        call("share", "Wechat", "Title", "Text", "http://game.vendor.example/");
        // A known platform whose client is not installed answers with code 40009.
        assertEquals("Wechat#@$40009#@$client not installed", awaitEvent(167));
    }
}
