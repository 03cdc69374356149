/*
 * Declares what the game may call on the common SDK. Each callback is handed in with the call that
 * leads to it, and some calls register answers that come later. initSDK takes both the init and
 * the exit callbacks, loginSDK takes both the login and the logout callbacks, and setSdkCallGame
 * takes the receiver for events the channel sends unasked. The lifecycle methods mirror the
 * activity's events so they can reach the channel's hooks.
 */
package com.obvifen.commonsdk.Function;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvifen.commonsdk.CallBack.ICallBack.IC_SdkCallGame;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_checkAntiStatusCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_commonFuncCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_exitSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_initCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_loginSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_logoutSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_openAlveliaCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_payCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_realNameCallBack;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.UserData;

import java.util.Map;

/**
 * What the game may call on the common SDK.
 */
public interface ICommFunction {
    void setSdkCallGame(IC_SdkCallGame iSdkCallGame);

    void commonFunc(Bundle msg, IC_commonFuncCallBack commonFuncCallBack);

    void checkAntiStatus(IC_checkAntiStatusCallBack checkAntiStatusCallBack);

    void openPayLimit();

    void exitGame();

    void exitSDK();

    /**
     * The exit callback is registered here, but its answer only comes after a later exitSDK.
     */
    void initSDK(Activity activity, IC_initCallBack initCallBack, IC_exitSDKCallBack exitSDKCallBack);

    /**
     * The logout callback is registered at login and also serves logouts the channel starts on its
     * own.
     */
    void loginSDK(IC_loginSDKCallBack loginSDKCallBack, IC_logoutSDKCallBack logoutSDKCallBack);

    void logoutSDK();

    void uploadUserData(UserData userData);

    void openAlvelia(Map<String, Object> extra, IC_openAlveliaCallBack openAlveliaCallBack);

    void pay(Map<String, Object> map, IC_payCallBack paySDKCallBack);

    void openRealView(IC_realNameCallBack openRealView);

    /**
     * The enum form marks game progress; the string form carries a free-form action and its data.
     */
    void sendStatistics(GAME_ACTION action);

    void sendStatistics(String action, Bundle msg);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRestart();

    void onNewIntent(Intent newIntent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
