/*
 * Entry point the game calls for every SDK operation. Each method first stores the game's
 * callbacks in CommCallGameManager, where BeforeSdkToGame later finds them, then lets
 * QdPluginsManager or CommonManger act, and finally forwards to the static platformSdk.
 * setPlatformSdk() must run before any other method, because nearly every method dereferences
 * platformSdk, which stays null until then. Lifecycle methods follow the same pattern: plugins are
 * notified first, then the platform.
 */
package com.obvifen.commonsdk.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvifen.commonsdk.CallBack.CommCallGameManager;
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
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.UserData;

import java.util.Map;

public class BeforeGameToSdk implements ICommFunction {
	
    public static String TAG = BeforeGameToSdk.class.getSimpleName();
	private HttpRequestUtil qdHttpRequest = new HttpRequestUtil();
	/**
	 * This field is static, so every caller of this class shares it. Only setPlatformSdk() fills
	 * it.
	 */
	public static ComSDKAbstract platformSdk = null;
	private Context activity;

	/**
     * 公共配置参数定义
	 *
     */
    private int qdCommonLostStatisticsEnable = 0;	//0表示没有丢失,1表示有丢失

	private static BeforeGameToSdk beforeGameToSdk = null;
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static BeforeGameToSdk getInstance() {
		if (beforeGameToSdk == null) {
			beforeGameToSdk = new BeforeGameToSdk();
		}
		return beforeGameToSdk;
	}

	/**
	 * This must precede initSDK() and every other call. The activity kept here is separate from
	 * the one initSDK() later passes to the platform.
	 */
	public void setPlatformSdk(Activity act, ComSDKAbstract sdk)
	{
		this.activity = act;
		platformSdk = sdk;
	}

	/**
	 * 设置渠道回调实例，该接口由游戏调用，在调用初始化之前调用
	 * @param iSdkCallGame
	 */
	@Override
	public void setSdkCallGame(IC_SdkCallGame iSdkCallGame){
		CommCallGameManager.getInstance().setIc_sdkCallGame(iSdkCallGame);
	}

	/**
	 * 公共功能函数，用于扩展功能
	 * @param msg 参数，暂时不定
	 * @param commonFuncCallBack 回调接口，参数由扩展功能定义
	 */
	@Override
	public void commonFunc(Bundle msg, IC_commonFuncCallBack commonFuncCallBack){
		platformSdk.commonFunc(msg,commonFuncCallBack);
	}

	/**
	 * 发起防沉迷审核的请求，启动审核
	 * @param checkAntiStatusCallBack
	 */
	@Override
	public void checkAntiStatus(IC_checkAntiStatusCallBack checkAntiStatusCallBack){
		// The callback is registered before the check starts, so a result arriving during
		// doCheckAntiStaus() or the platform call already has somewhere to go.
		CommCallGameManager.getInstance().setIc_checkAntiStatusCallBack(checkAntiStatusCallBack);
		// The platform's own check runs only when doCheckAntiStaus() returns false. When it
		// returns true, the platform is not asked here.
		if(!CommonManger.getInstance().doCheckAntiStaus()) {
			platformSdk.checkAntiStatus();
		}
	}

	/**
	 * 开启充值接口
	 */
	@Override
	public void openPayLimit(){
		CommonManger.getInstance().doOpenPayLimit();
	}


	/**
	 * 退出游戏接口
	 */
	@Override
	public void exitGame(){
		// CommonManger's exit handling runs before the platform's exitGame().
		CommonManger.getInstance().doExitGame();
		// 退出前调用渠道接口
		platformSdk.exitGame();
		
	}

	/**
	 * 退出SDK渠道的接口
	 */
	@Override
	public void exitSDK(){
		platformSdk.exitSDK();
	}

	/**
	 * 初始化接口，游戏初始化时候执行
	 * @param activity
	 * @param initCallBack
	 * @param exitSDKCallBack
	 */
	@Override
    public void initSDK(Activity activity, IC_initCallBack initCallBack, IC_exitSDKCallBack exitSDKCallBack) {
		// Both callbacks are registered before the platform starts, because the platform may
		// report init or exit at any time after initSDK(activity). Because the setters keep the
		// first registration, a second initSDK call keeps the original callbacks.
		CommCallGameManager.getInstance().setIc_initCallBack(initCallBack);
		CommCallGameManager.getInstance().setIc_exitSDKCallBack(exitSDKCallBack);
		// The plugins' onCreate is triggered here, not in onCreate(Bundle) below, which forwards
		// only to the platform.
		QdPluginsManager.getInstance().onCreate();
		platformSdk.initSDK(activity);
	}

	/**
	 * 登陆接口
	 * @param loginSDKCallBack
	 * @param logoutSDKCallBack
	 */
	@Override
    public void loginSDK(IC_loginSDKCallBack loginSDKCallBack, IC_logoutSDKCallBack logoutSDKCallBack){
		CommCallGameManager.getInstance().setIc_loginSDKCallBack(loginSDKCallBack);
		// 回调只在尚未设置时生效
		CommCallGameManager.getInstance().setIc_logoutSDKCallBack(logoutSDKCallBack);
		// Plugins are prepared before the platform login begins.
		QdPluginsManager.getInstance().preLogin();
		platformSdk.loginSDK();
	}


	/**
	 * 登出接口，只是渠道的登出接口
	 */
	@Override
    public void logoutSDK(){
		// Plugins log out before the platform does. The result arrives later through
		// BeforeSdkToGame.logoutSDKCallBack.
		QdPluginsManager.getInstance().logout();
		platformSdk.logoutSDK();
	}

	/**
	 * 提交角色相关数据接口
	 * @param userData
	 */
	@Override
    public void uploadUserData(UserData userData){
		// CommonManger processes the role data before the platform receives it.
		CommonManger.getInstance().doUploadUserData(userData);
		// 调用渠道方法
		platformSdk.uploadUserData(userData);
	}

	/**
	 * 访问网页接口，该接口可以是一般网页，也可以是充值
	 * @param extra
	 * @param openAlveliaCallBack
	 */
	@Override
	public void openAlvelia(Map<String, Object> extra, IC_openAlveliaCallBack openAlveliaCallBack){
		CommCallGameManager.getInstance().setIc_openAlveliaCallBack(openAlveliaCallBack);
		// Plugins see the same extra map before the platform opens the page.
		QdPluginsManager.getInstance().onAlvelia(extra);
		platformSdk.openAlvelia(extra);
	}

	/**
	 * 支付接口
	 * @param map
	 * @param paySDKCallBack 渠道的支付回调
	 */
	@Override
	public void pay(Map<String, Object> map, IC_payCallBack paySDKCallBack){
		// The pay slot is overwritten on every call, so this payment's result goes to
		// paySDKCallBack even if an earlier payment used a different callback.
		CommCallGameManager.getInstance().setIc_payCallBack(paySDKCallBack);
		// The platform is not called directly here. CommonManger.doOpenPay receives it together
		// with the order map.
		CommonManger.getInstance().doOpenPay(map, platformSdk);
	}

	/**
	 * 打开实名认证接口
	 * @param realNameCallBack
	 */
	@Override
	public void openRealView(IC_realNameCallBack realNameCallBack){
		CommCallGameManager.getInstance().setIc_realNameCallBack(realNameCallBack);
		// 调用渠道方法
		platformSdk.openRealView();
	}

	@Override
	public void sendStatistics(GAME_ACTION action) {
		platformSdk.sendStatistics(action);
	}

	@Override
	public void sendStatistics(String action, Bundle msg) {
		platformSdk.sendStatistics(action, msg);
	}

	////////////////////////////////////////activity生命周期部分////////////////////////////////////////



	/**
	 * sdk初始化
	 * @param savedInstanceState
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){
		// Only the platform receives this call. The plugins' onCreate happens in initSDK().
		platformSdk.onCreate(savedInstanceState);
	}

	@Override
    public void onStart() {
		QdPluginsManager.getInstance().onStart();
		platformSdk.onStart();
	}

	@Override
    public void onPause() {
		QdPluginsManager.getInstance().onPause();
		platformSdk.onPause();
	}
	@Override
    public void onResume() {
		QdPluginsManager.getInstance().onResume();
		platformSdk.onResume();
	}
	@Override
    public void onStop(){
		QdPluginsManager.getInstance().onStop();
		platformSdk.onStop();
	}

	@Override
    public void onDestroy(){
		QdPluginsManager.getInstance().onDestroy();
		platformSdk.onDestroy();
	}


	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		QdPluginsManager.getInstance().onActivityResult(requestCode, resultCode, data);
		platformSdk.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig){
		QdPluginsManager.getInstance().onConfigurationChanged(newConfig);
		platformSdk.onConfigurationChanged(newConfig);
	}
	@Override
    public void onRestart(){
		QdPluginsManager.getInstance().onRestart();
		platformSdk.onRestart();
	}
	@Override
    public void onNewIntent(Intent newIntent) {
		QdPluginsManager.getInstance().onNewIntent(newIntent);
		platformSdk.onNewIntent(newIntent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		QdPluginsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		platformSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
