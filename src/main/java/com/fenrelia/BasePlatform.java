/*
 * Gives the game script a default platform. Each call does nothing and answers "", except the has-
 * queries, which answer "false", and the debug and id queries, which give false and 0. A concrete
 * platform overrides only what it supports. KYPlatform.call finds these methods by name through
 * reflection, taking either a String[] or no argument, so renaming a method or changing its
 * parameters makes it unreachable from the script. sendData fills the role fields and getValue
 * reads them back. The device helpers and exit need setActivity to have run first.
 */
package com.fenrelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.configure.QdDeviceInfo;

/**
 * What every platform offers the game, with the answers of a platform that supports nothing; a
 * platform overrides what it supports. sendData keeps the role that the game last sent, laid out as
 * [1] action, [2] role id, [3] nick, [4] level, [5] diamonds, [6] server id, [7] server name,
 * [8] vip level, [9] register time, [13] total recharge, [14] total spent.
 */
public class BasePlatform {
    /**
     * Same tag as KYPlatform's, so both classes log under one name.
     */
    private static final String TAG = "KYPlatform";

    /**
     * Set by setActivity and read directly by KYPlatform.getActivity; getImei, getMACAddress,
     * getVersionName and exit all pass it on.
     */
    protected Activity _app;

    /**
     * Role values from the last sendData that carried them; each stays "" until then.
     */
    protected String roleId = "";
    protected String nick = "";
    protected String level = "";
    protected String serverId = "";
    protected String serverName = "";
    protected String vipLevel = "";
    protected String registerTime = "";

    public void setActivity(Activity app) {
        _app = app;
    }

    public void print(String text) {
        Log.i(TAG, text);
    }

    /**
     * Keeps the old value when the list is too short or the slot is null, so a partial list
     * updates only what it holds. A list of length 5 sets roleId, nick and level and leaves the
     * server, vip and register fields as they were.
     */
    private static String field(String[] list, int index, String old) {
        return list.length > index && list[index] != null ? list[index] : old;
    }

    /**
     * Slots 0, 1 and 5, and everything from 10 on, are not stored here; an override that needs
     * them must read the list itself.
     */
    public String sendData(String[] list) {
        roleId = field(list, 2, roleId);
        nick = field(list, 3, nick);
        level = field(list, 4, level);
        serverId = field(list, 6, serverId);
        serverName = field(list, 7, serverName);
        vipLevel = field(list, 8, vipLevel);
        registerTime = field(list, 9, registerTime);
        return "";
    }

    public String getImei() {
        QdDeviceInfo info = QdDeviceInfo.getInstance(_app);
        String imei = info.getIMEI();
        // Falls back to the common device id when the IMEI is null or empty.
        return imei == null || imei.isEmpty() ? info.getComDevID() : imei;
    }

    public String getDeviceName() {
        return QdDeviceInfo.getDevType();
    }

    public String getMACAddress() {
        return QdDeviceInfo.getInstance(_app).getLocalMacAddress();
    }

    public String getVersionName() {
        try {
            // Any failure, including an unknown package or no activity yet, gives "".
            return _app.getPackageManager().getPackageInfo(_app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The role values that sendData kept, by name; "" for others.
     */
    public String getValue(String[] params) {
        // Only params[1] is read. With fewer than two entries the key is "", which matches nothing
        // and answers "". params[1] must not be null, since equals is called on it.
        String key = params.length > 1 ? params[1] : "";
        return key.equals("roleId") ? roleId
                : key.equals("nick") ? nick
                : key.equals("level") ? level
                : key.equals("serverId") ? serverId
                : key.equals("serverName") ? serverName
                : key.equals("vipLevel") ? vipLevel
                : key.equals("registerTime") ? registerTime
                : "";
    }

    public String isSupport(String[] params) { return ""; }

    public String initSDK(String[] params) { return ""; }

    public String showLogin(String[] params) { return ""; }

    public String enterUserCenter(String[] params) { return ""; }

    /**
     * Unlike the other stubs, the has- queries answer the text "false" rather than "".
     */
    public String hasUserCenter(String[] params) { return "false"; }

    public void pressback(String[] params) { }

    public String loginOut(String[] params) { return ""; }

    public String hasLoginOut(String[] params) { return "false"; }

    public String chkServerlist(String[] params) { return ""; }

    public String chkANTI(String[] params) { return ""; }

    public String showRrevent(String[] params) { return ""; }

    public String showPayPage(String[] params) { return ""; }

    public String pressSVIP(String[] params) { return ""; }

    public String pressCustomerService(String[] params) { return ""; }

    /**
     * Ends the game.
     */
    public void exit(String[] params) {
        // The one stub here that acts; it finishes the activity given to setActivity, so that must
        // have been called.
        _app.finish();
    }

    public String getPlatformList(String[] params) { return ""; }

    /**
     * Takes no argument, so KYPlatform.call reaches it through its no-argument lookup and turns
     * the boxed false into "false".
     */
    public Boolean isDebug() { return false; }

    public int getSDKId() { return 0; }

    public int getFenreliaId() { return 0; }

    public String getSdkSuffix(String[] params) { return ""; }

    public String authorize(String[] params) { return ""; }

    public String isAuthorize(String[] params) { return ""; }

    public String removeAuthorize(String[] params) { return ""; }

    public String getUserInfo(String[] params) { return ""; }

    public String isSupportAuthorize(String[] params) { return ""; }

    public String isClientValid(String[] params) { return ""; }

    public String share(String[] params) { return ""; }

    /**
     * Empty lifecycle hooks for platforms that must react to the activity's events.
     */
    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() { }

    public void onPause() { }

    public void onStop() { }

    public void onDestroy() { }

    public void onRestart() { }

    public void onNewIntent(Intent intent) { }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
