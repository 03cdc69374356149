/*
 * Wraps the cn.qdazzle.sdk manager behind a stub-package singleton with the same methods, so
 * callers work only with stub types. Each call fetches the wrapped singleton and forwards its
 * arguments unchanged. Where a callback is involved, an anonymous adapter of the wrapped callback
 * type is passed instead. When the wrapped SDK reports back, the adapter copies the result fields
 * into the matching stub class and invokes the caller's callback. Server selection, login and
 * real-name certification all go through the wrapped login call.
 */
package stub.cn.qdazzle.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.qdazzle.sdk.login.QdLoginResult;
import cn.qdazzle.sdk.pay.entity.PayCallbackInfo;

import stub.cn.qdazzle.sdk.login.QdLoginCallback;
import stub.cn.qdazzle.sdk.pay.QdPayCallback;

public class QdSdkManager {
	private static String TAG = QdSdkManager.class.getName();
	/**
	 * These constants are copied from the wrapped manager when this class is initialized; because
	 * they are not final, reassigning them here does not change the wrapped SDK's values.
	 */
	public static String SEVER_ID = cn.qdazzle.sdk.QdSdkManager.SEVER_ID;
	public static String SEVER_NAME = cn.qdazzle.sdk.QdSdkManager.SEVER_NAME;
	public static String ROLE_ID = cn.qdazzle.sdk.QdSdkManager.ROLE_ID;
	public static String ROLE_NAME = cn.qdazzle.sdk.QdSdkManager.ROLE_NAME;
	public static String ROLE_LEVEL = cn.qdazzle.sdk.QdSdkManager.ROLE_LEVEL;
	public static int FLOAT_HEIGHT = cn.qdazzle.sdk.QdSdkManager.FLOAT_HEIGHT;

	/**
	 * Private so that the holder below creates the only instance.
	 */
	private QdSdkManager() {

	}

	/**
	 * The JVM initializes this holder on the first getInstance call, so the instance is built
	 * lazily and exactly once.
	 */
	private static class QdSdkManagerHolder {
		private static QdSdkManager instance = new QdSdkManager();
	}

	public static QdSdkManager getInstance() {
		return QdSdkManagerHolder.instance;
	}

	public void init(Context context, String appId, String gameName,
			String privatekey, String aesKey, String cd,
			String buildtime, String source, String urlPath,
			boolean isLogFlag, QdRegisterCallback callback) {
		// Relays the wrapped SDK's registration code and message to the caller's stub callback; a
		// null callback only throws when the SDK calls back.
		cn.qdazzle.sdk.QdRegisterCallback registerCallback = new cn.qdazzle.sdk.QdRegisterCallback() {
			@Override
			public void callback(int code, String msg) {
				callback.callback(code, msg);
			}
		};
		cn.qdazzle.sdk.QdSdkManager.getInstance().init(context, appId,
				gameName, privatekey, aesKey, cd, buildtime, source, urlPath, 
				isLogFlag, registerCallback);
	}

	/**
	 * 当应用销毁 请接入这个方法
	 */
	public void Ondestroy() {
		cn.qdazzle.sdk.QdSdkManager.getInstance().Ondestroy();
	}

	/**
	 * 选择服务器
	 */
	public void SelecServerAction(Activity activity, QdLoginCallback callback) {
		cn.qdazzle.sdk.login.QdLoginCallback loginCallback = new cn.qdazzle.sdk.login.QdLoginCallback() {
			@Override
			public void callback(int statusCode, String msg, QdLoginResult result) {
				// Rebuilds the result field by field as a stub QdLoginResult; a null result from
				// the SDK would throw here.
				stub.cn.qdazzle.sdk.login.QdLoginResult qdLoginResult =
					new stub.cn.qdazzle.sdk.login.QdLoginResult(result.userId,
					result.userName, result.token, result.time, result.isbind, result.ormustbind);
				callback.callback(statusCode, msg, qdLoginResult);
			}
		};
		// Uses the same wrapped login call as login and requestCmCert, so these three methods
		// differ only in name.
		cn.qdazzle.sdk.QdSdkManager.getInstance().login(activity, loginCallback);
	}

	/**
	 * 获取实名认证状态
	 */
	public String getCmCertStatus() {
		return cn.qdazzle.sdk.QdSdkManager.getInstance().getCmCertStatus();
	}

	/**
	 * 隐藏悬浮窗
	 */
	public void hideFloat(Context context) {
		cn.qdazzle.sdk.QdSdkManager.getInstance().hideFloat(context);
	}

	/**
	 * 登录界面
	 */
	public void login(Activity activity, QdLoginCallback callback) {
		cn.qdazzle.sdk.login.QdLoginCallback loginCallback = new cn.qdazzle.sdk.login.QdLoginCallback() {
			@Override
			public void callback(int statusCode, String msg, QdLoginResult result) {
				stub.cn.qdazzle.sdk.login.QdLoginResult qdLoginResult =
					new stub.cn.qdazzle.sdk.login.QdLoginResult(result.userId,
					result.userName, result.token, result.time, result.isbind, result.ormustbind);
				callback.callback(statusCode, msg, qdLoginResult);
			}
		};
		cn.qdazzle.sdk.QdSdkManager.getInstance().login(activity, loginCallback);
	}

	public void logout(Context context) {
		cn.qdazzle.sdk.QdSdkManager.getInstance().logout(context);
	}

	public void onPause() {
		cn.qdazzle.sdk.QdSdkManager.getInstance().onPause();
	}

	public void onResume() {
		cn.qdazzle.sdk.QdSdkManager.getInstance().onResume();
	}

	/**
	 * 充值界面
	 */
	public void pay(Context context, String goodsDesc, String extra, int money,
			String gameOrderId, String gameRoleName, String noticeUrl,
			QdPayCallback callback) {
		// Copies the status code, description and amount into the stub PayCallbackInfo before
		// notifying the caller.
		cn.qdazzle.sdk.pay.QdPayCallback payCallback = new cn.qdazzle.sdk.pay.QdPayCallback() {
			public void onPayFinish(PayCallbackInfo result) {
				stub.cn.qdazzle.sdk.pay.entity.PayCallbackInfo info = 
					new stub.cn.qdazzle.sdk.pay.entity.PayCallbackInfo(result.statusCode,
					result.desc,result.money);
				callback.onPayFinish(info);
			}
		};
		// The int money value is passed through unchanged, so its unit is whatever the wrapped pay
		// call expects.
		cn.qdazzle.sdk.QdSdkManager.getInstance().pay(context, goodsDesc,
				extra, money, gameOrderId, gameRoleName, noticeUrl, payCallback);
	}

	/**
	 * 请求实名认证，走登录流程
	 */
	public void requestCmCert(Activity activity, QdLoginCallback callback) {
		cn.qdazzle.sdk.login.QdLoginCallback loginCallback = new cn.qdazzle.sdk.login.QdLoginCallback() {
			@Override
			public void callback(int statusCode, String msg, QdLoginResult result) {
				stub.cn.qdazzle.sdk.login.QdLoginResult qdLoginResult =
					new stub.cn.qdazzle.sdk.login.QdLoginResult(result.userId,
					result.userName, result.token, result.time, result.isbind, result.ormustbind);
				callback.callback(statusCode, msg, qdLoginResult);
			}
		};
		// Certification is requested by running the wrapped login flow, so the caller receives a
		// login result.
		cn.qdazzle.sdk.QdSdkManager.getInstance().login(activity, loginCallback);
	}

	/**
	 * 游戏上传玩家数据
	 */
	public void rolestatis(Context context, Bundle bundle, String levelName) {
		cn.qdazzle.sdk.QdSdkManager.getInstance().rolestatis(context, bundle,
				levelName);
	}

	public void setLogoutListen(Handler handler, Context context) {
		cn.qdazzle.sdk.QdSdkManager.getInstance().setLogoutListen(handler, context);
	}

	/**
	 * 显示悬浮窗
	 */
	public void showFloat(Context context) {
		cn.qdazzle.sdk.QdSdkManager.getInstance().showFloat(context);
	}
}
