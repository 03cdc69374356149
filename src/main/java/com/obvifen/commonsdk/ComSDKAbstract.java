package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvifen.commonsdk.CallBack.ICallBack.IC_commonFuncCallBack;
import com.obvifen.commonsdk.Function.CommonManger;

import java.util.Map;

import org.json.JSONObject;

/**
 * A channel's SDK as the common SDK drives it (BeforeGameToSdk, CommonManger). Each answer goes
 * back through BeforeSdkToGame. The hooks and lifecycle calls do nothing unless a channel needs
 * them.
 */
public abstract class ComSDKAbstract {
    /**
     * Static and shared by every channel. DeviceRequest reads AppId and AppKey to sign its
     * requests.
     */
    public static String AppId = "";
    public static String AppKey = "";
    public static String UID = "";

    public abstract void initSDK(Activity activity);

    public abstract void loginSDK();

    public abstract void logoutSDK();

    public abstract void exitSDK();

    public abstract void exitGame();

    /**
     * params holds PayData's old pay map plus what CommonManger adds (comsdkOrder and the ext fields).
     */
    public abstract void pay(Map<String, Object> params);

    public abstract void uploadUserData(UserData userData);

    public abstract void openAlvelia(Map<String, Object> extra);

    public abstract void openRealView();

    public abstract void checkAntiStatus();

    public abstract void sendStatistics(GAME_ACTION action);

    /**
     * By default only logs.
     */
    public void sendStatistics(String action, Bundle msg) {
        QdLogger.i(getClass().getSimpleName(), "sendStatistics " + action);
    }

    public void commonFunc(Bundle msg, IC_commonFuncCallBack commonFuncCallBack) {
        // By default answers status 1 and hands msg back unchanged.
        commonFuncCallBack.callBack(1, "not supported", msg);
    }

    /**
     * The player's user_type from the last login, sent with each pay number request.
     */
    public String getUserType() {
        // Read at call time, so it follows the latest value of CommonManger.isAnti.
        return CommonManger.isAnti;
    }

    public void doPreGetCommonPayNo(Map<String, Object> params) {
    }

    public void doFaceRecognition(Map<String, Object> params) {
    }

    public void doOnGetUid(JSONObject response) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
