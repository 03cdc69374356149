package com.fenrelia.share;

import android.app.Activity;

import com.fenrelia.KYPlatform;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.ShareParams;

/**
 * The game's share calls ([1] the platform's name; share also [2] title, [3] text, [4] url). Each
 * answers the game with its event: 160 the platform list ("a,b,..."), and for the others, 161
 * authorize, 162 isAuthorize, 163 removeAuthorize, 164 getUserInfo, 165 isSupportAuthorize,
 * 166 isClientValid, 167 share, the text "platform#@$code#@$data" (code 0 for success, else the
 * error's code and its message; an unknown platform gets -1).
 */
public class JGShare {
    /**
     * Between platform, code and data in each answer, e.g. "x#@$0#@$true".
     */
    private static final String SEP = "#@$";
    /**
     * Must be set before any answer, since answer posts through it.
     */
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }

    /** On the game's thread, where the share SDK's answers may not come. */
    private static void answer(final int event, String platform, int code, String data) {
        // E.g. platform x, code -1 and data "unknown platform" give "x#@$-1#@$unknown platform".
        final String text = platform + SEP + code + SEP + data;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KYPlatform.callback(event, text);
            }
        });
    }

    /** The platform's name if the share SDK knows it; else answers the error and gives null. */
    private static String platform(int event, String[] params) {
        // A call without [1] checks "" against the list.
        String name = params.length > 1 ? params[1] : "";
        if (JShareInterface.getPlatformList().contains(name)) {
            return name;
        }
        // The error carries the name as given, so the game can match it to its call.
        answer(event, name, -1, "unknown platform");
        return null;
    }

    /**
     * Both outcomes answer the same event; the action argument is not passed on.
     */
    private static PlatActionListener listener(final int event) {
        return new PlatActionListener() {
            @Override
            public void onComplete(String platform, int action, String data) {
                answer(event, platform, 0, data);
            }

            @Override
            public void onError(String platform, int action, int errorCode, String message) {
                answer(event, platform, errorCode, message);
            }
        };
    }

    public static void getPlatformList(String[] params) {
        // Answered directly, not through answer(): no code or separator, and not posted to the
        // activity.
        KYPlatform.callback(160, String.join(",", JShareInterface.getPlatformList()));
    }

    public static void authorize(String[] params) {
        String name = platform(161, params);
        if (name != null) {
            JShareInterface.authorize(name, listener(161));
        }
    }

    public static void isAuthorize(String[] params) {
        String name = platform(162, params);
        if (name != null) {
            // Answered at once; the data is "true" or "false".
            answer(162, name, 0, String.valueOf(JShareInterface.isAuthorize(name)));
        }
    }

    public static void removeAuthorize(String[] params) {
        String name = platform(163, params);
        if (name != null) {
            JShareInterface.removeAuthorize(name, listener(163));
        }
    }

    public static void getUserInfo(String[] params) {
        String name = platform(164, params);
        if (name != null) {
            JShareInterface.getUserInfo(name, listener(164));
        }
    }

    public static void isSupportAuthorize(String[] params) {
        String name = platform(165, params);
        if (name != null) {
            answer(165, name, 0, String.valueOf(JShareInterface.isSupportAuthorize(name)));
        }
    }

    public static void isClientValid(String[] params) {
        String name = platform(166, params);
        if (name != null) {
            answer(166, name, 0, String.valueOf(JShareInterface.isClientValid(name)));
        }
    }

    public static void share(String[] params) {
        String name = platform(167, params);
        if (name != null) {
            ShareParams content = new ShareParams();
            // Missing fields become "" rather than staying unset.
            content.setTitle(params.length > 2 ? params[2] : "");
            content.setText(params.length > 3 ? params[3] : "");
            content.setUrl(params.length > 4 ? params[4] : "");
            // The result arrives later through the listener, as event 167.
            JShareInterface.share(name, content, listener(167));
        }
    }
}
