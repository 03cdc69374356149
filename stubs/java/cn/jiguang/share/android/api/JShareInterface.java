/*
 * Stand-in for the share SDK (cn.jiguang.share), which no registry here serves. It is plain: a
 * platform works when its client app is installed; authorizing keeps a token for the platform until
 * it is removed; nothing leaves the device. It keeps just the members that the project calls.
 */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JShareInterface {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_REMOVE_AUTHORIZING = 7;
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;
    public static final int ERROR_UNKNOWN_PLATFORM = 40001;
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;
    public static final int ERROR_NOT_AUTHORIZED = 40010;

    /** Platform name → the package of its client app. */
    private static final Map<String, String> CLIENTS = new LinkedHashMap<String, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static Context context;
    private static boolean debug;

    static {
        CLIENTS.put("Wechat", "com.tencent.mm");
        CLIENTS.put("WechatMoments", "com.tencent.mm");
        CLIENTS.put("QQ", "com.tencent.mobileqq");
        CLIENTS.put("QZone", "com.tencent.mobileqq");
        CLIENTS.put("SinaWeibo", "com.sina.weibo");
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context ctx, PlatformConfig config) {
        context = ctx.getApplicationContext();
        if (debug) {
            Log.d("JShare", "init " + CLIENTS.keySet());
        }
    }

    public static List<String> getPlatformList() {
        return new ArrayList<String>(CLIENTS.keySet());
    }

    public static boolean isClientValid(String platform) {
        try {
            context.getPackageManager().getPackageInfo(CLIENTS.get(platform), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The moments and zone platforms only share. */
    public static boolean isSupportAuthorize(String platform) {
        return CLIENTS.containsKey(platform) && !platform.equals("WechatMoments") && !platform.equals("QZone");
    }

    public static boolean isAuthorize(String platform) {
        return tokens.containsKey(platform);
    }

    private static boolean usable(String platform, int action, PlatActionListener listener) {
        if (!CLIENTS.containsKey(platform)) {
            listener.onError(platform, action, ERROR_UNKNOWN_PLATFORM, "unknown platform");
        } else if (!isClientValid(platform)) {
            listener.onError(platform, action, ERROR_CLIENT_NOT_INSTALLED, "client not installed");
        } else {
            return true;
        }
        return false;
    }

    /**
     * A supported platform with an installed client completes at once, with a token made from the
     * platform name and the clock; the real SDK answers only after the user approves in the
     * platform's client app.
     */
    public static void authorize(String platform, PlatActionListener listener) {
        if (usable(platform, ACTION_AUTHORIZING, listener)) {
            if (!isSupportAuthorize(platform)) {
                listener.onError(platform, ACTION_AUTHORIZING, ERROR_UNKNOWN_PLATFORM, "authorize not supported");
                return;
            }
            String token = Integer.toHexString((platform + System.nanoTime()).hashCode());
            tokens.put(platform, token);
            listener.onComplete(platform, ACTION_AUTHORIZING, token);
        }
    }

    public static void removeAuthorize(String platform, PlatActionListener listener) {
        if (tokens.remove(platform) != null) {
            listener.onComplete(platform, ACTION_REMOVE_AUTHORIZING, "");
        } else {
            listener.onError(platform, ACTION_REMOVE_AUTHORIZING, ERROR_NOT_AUTHORIZED, "not authorized");
        }
    }

    public static void getUserInfo(String platform, PlatActionListener listener) {
        String token = tokens.get(platform);
        if (token == null) {
            listener.onError(platform, ACTION_USER_INFO, ERROR_NOT_AUTHORIZED, "not authorized");
        } else {
            listener.onComplete(platform, ACTION_USER_INFO, "{\"openid\":\"" + platform + "_" + token + "\"}");
        }
    }

    /**
     * Completes synchronously, passing the title back as data; the real SDK hands the content to
     * the platform's client and answers after that client returns.
     */
    public static void share(String platform, ShareParams params, PlatActionListener listener) {
        if (usable(platform, ACTION_SHARE, listener)) {
            listener.onComplete(platform, ACTION_SHARE, params.getTitle());
        }
    }
}
