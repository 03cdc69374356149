/*
 * Receives the platform's results and passes each one to the callback the game registered in
 * CommCallGameManager, logging the method name first. A status of 0 counts as success. For init,
 * logout and pay, success triggers extra bookkeeping before the game is told; for login, success
 * is routed through CommonManger instead of going to the game directly.
 */
package com.obvifen.commonsdk.Function;

import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CallBack.CommCallGameManager;
import com.obvifen.commonsdk.QdPluginsManager;

public class BeforeSdkToGame {
	
    public static String TAG = BeforeSdkToGame.class.getSimpleName();

	private static BeforeSdkToGame beforeSdkToGame = null;
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static BeforeSdkToGame getInstance() {
		if (beforeSdkToGame == null) {
			beforeSdkToGame = new BeforeSdkToGame();
		}
		return beforeSdkToGame;
	}
	public void checkAntiStatusCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "checkAntiStatusCallBack");
        // If the game never registered this callback, the getter answers with a placeholder that
        // only logs, so a missing callback never causes a null dereference.
        CommCallGameManager.getInstance().getIc_checkAntiStatusCallBack().callBack(status, reason, data);
	}
	public void exitSDKCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "exitSDKCallBack");
        CommCallGameManager.getInstance().getIc_exitSDKCallBack().callBack(status, reason, data);
	}
	public void initCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "initCallBack");
        if(status == 0){
            // This records that the SDK finished initialising. It is set before the game's
            // callback runs, so code reacting to that callback already sees it.
            CommonManger.sdkHasInit = true;
        }
        CommCallGameManager.getInstance().getIc_initCallBack().callBack(status, reason, data);
	}
	public void loginSDKCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "loginSDKCallBack");
        // 登录接口，切换账号接口回调
        if(status == 0){
            // A successful login goes to CommonManger.ChangeLogin, and the game's login callback
            // is not called here. Only failures, meaning any status other than 0, reach that
            // callback directly.
            CommonManger.getInstance().ChangeLogin(status, reason, data);
        }else{
            CommCallGameManager.getInstance().getIc_loginSDKCallBack().callBack(status, reason, data);
        }

	}
	public void logoutSDKCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "logoutSDKCallBack");
        if(status == 0){
            // CommonManger handles the successful logout before the game's callback runs.
            CommonManger.getInstance().LogoutSuccess();
        }
        CommCallGameManager.getInstance().getIc_logoutSDKCallBack().callBack(status, reason, data);
	}
	public void openRealViewCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "openRealViewCallBack");
        CommCallGameManager.getInstance().getIc_realNameCallBack().callBack(status, reason, data);
	}
	public void openAlveliaCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "openAlveliaCallBack");
        CommCallGameManager.getInstance().getIc_openAlveliaCallBack().callBack(status, reason, data);
	}
	public void paySDKCallBack(int status, String reason, Bundle data){
        Log.d(TAG, "paySDKCallBack");
        if(status == 0){
            // Plugins receive the success data before the game's pay callback runs. That callback
            // is the one registered by the most recent pay() call.
            QdPluginsManager.getInstance().paySucc(data);
        }
        CommCallGameManager.getInstance().getIc_payCallBack().callBack(status, reason, data);
	}
}
