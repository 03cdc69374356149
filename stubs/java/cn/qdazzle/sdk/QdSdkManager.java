/*
 * Stand-in for the channel's sign-in and billing SDK (cn.qdazzle.sdk), which is not served
 * anywhere this project builds. It is plain: sign-in answers a guest account made from the device,
 * billing answers "not paid" unless a test's own call sets it, logout goes to the registered
 * handler. It keeps just the members that the project's wrapper calls.
 */
package cn.qdazzle.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.qdazzle.sdk.login.QdLoginCallback;
import cn.qdazzle.sdk.login.QdLoginResult;
import cn.qdazzle.sdk.pay.QdPayCallback;
import cn.qdazzle.sdk.pay.entity.PayCallbackInfo;

import java.security.MessageDigest;

public class QdSdkManager {
    private static final String TAG = "QdSdkStandIn";

    /** Bundle keys of rolestatis. */
    public static String SEVER_ID = "server_id";
    public static String SEVER_NAME = "server_name";
    public static String ROLE_ID = "role_id";
    public static String ROLE_NAME = "role_name";
    public static String ROLE_LEVEL = "role_level";
    /** Height of the float button, in dp. */
    public static int FLOAT_HEIGHT = 48;
    /** Whether the SDK's pages keep portrait. */
    public static boolean sScreenOritation = false;

    private static final QdSdkManager instance = new QdSdkManager();

    private String privateKey;
    private boolean initialised;
    private QdLoginResult account;
    private Handler logoutHandler;
    private boolean floatShown;
    private boolean paidForTest;
    private Bundle lastRoleStatis;

    public static QdSdkManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String gameName, String privatekey, String aesKey, String cd,
                     String buildtime, String source, String urlPath, boolean isLogFlag, QdRegisterCallback callback) {
        initialised = appId != null && !appId.isEmpty() && privatekey != null && !privatekey.isEmpty();
        privateKey = privatekey;
        Log.i(TAG, "init appId=" + appId + " game=" + gameName + " ok=" + initialised);
        callback.callback(initialised ? 0 : 1, initialised ? "init success" : "appId or private key missing");
    }

    /**
     * Signs in the device's guest account: its id is made from the device once and kept, its token
     * signs id and time with the private key.
     */
    public void login(final Activity activity, final QdLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialised) {
                    callback.callback(-1, "sdk not initialised", new QdLoginResult("", "", "", "", false, false));
                    return;
                }
                SharedPreferences prefs = activity.getSharedPreferences("qdazzle_sdk", Context.MODE_PRIVATE);
                String guestId = prefs.getString("guest_id", null);
                if (guestId == null) {
                    guestId = "g" + md5(Build.FINGERPRINT + Build.MODEL + activity.getPackageName() + System.nanoTime()).substring(0, 15);
                    prefs.edit().putString("guest_id", guestId).commit();
                }
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                account = new QdLoginResult(guestId, "guest_" + guestId.substring(1, 7), md5(guestId + time + privateKey), time, false, false);
                callback.callback(0, "login success", account);
            }
        });
    }

    public void setLogoutListen(Handler handler, Context context) {
        logoutHandler = handler;
    }

    /** Answers the registered handler: what 0 logged out, 1 nobody was signed in. */
    public void logout(Context context) {
        int what = account != null ? 0 : 1;
        account = null;
        floatShown = false;
        if (logoutHandler != null) {
            Message.obtain(logoutHandler, what, what == 0 ? "logout success" : "not logged in").sendToTarget();
        }
    }

    /** Real-name state of the signed-in account: guest accounts are not certified ("0"). */
    public String getCmCertStatus() {
        return "0";
    }

    public void pay(Context context, String goodsDesc, String extra, final int money, String gameOrderId,
                    String gameRoleName, String noticeUrl, final QdPayCallback callback) {
        Log.i(TAG, "pay order=" + gameOrderId + " money=" + money + " desc=" + goodsDesc + " role=" + gameRoleName);
        final boolean paid = paidForTest && account != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayFinish(new PayCallbackInfo(paid ? 0 : 1, paid ? "paid" : "not paid", money));
            }
        });
    }

    /** For tests only: makes billing answer "paid". */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void rolestatis(Context context, Bundle bundle, String levelName) {
        lastRoleStatis = new Bundle(bundle);
        Log.i(TAG, "rolestatis " + bundle + " level=" + levelName);
    }

    public Bundle getLastRoleStatis() {
        return lastRoleStatis;
    }

    public void showFloat(Context context) {
        floatShown = account != null;
    }

    public void hideFloat(Context context) {
        floatShown = false;
    }

    public boolean isFloatShown() {
        return floatShown;
    }

    public void onPause() {
        Log.i(TAG, "onPause float=" + floatShown);
    }

    public void onResume() {
        Log.i(TAG, "onResume float=" + floatShown);
    }

    public void Ondestroy() {
        floatShown = false;
        logoutHandler = null;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
