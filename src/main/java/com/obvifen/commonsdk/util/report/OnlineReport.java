/*
 * Sends online-duration reports to a server and uses the server's reply to schedule the next one.
 * onlineReportRequest keeps the context and login values in static fields, builds a signed
 * parameter map and sends it. On code 0 it starts a CountDownTimer for the returned interval in
 * seconds. Any other code stops the timer. When the timer finishes, it clears itself and calls
 * onlineReportRequest again with empty login values, so the cached values are reused.
 */
package com.obvifen.commonsdk.util.report;

import android.content.Context;
import android.os.CountDownTimer;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.configure.QdDeviceInfo;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.Md5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线时长上报
 */

public class OnlineReport {
	
	private static final String TAG = OnlineReport.class.getName();
	
	private static Context mContext;
	
	private static String mUid;
	private static String mComsdkTime;
	private static String mComsdkToken;

	private static CountDownTimer mReportTimer;
	/**
	 * Interval in seconds of the last timer actually created; it stays 0 until the first one, and
	 * the retry after a failure needs it positive.
	 */
	private static int mInterval;
	
	/*
	 * 获取版本名
	 */
	private static String getVersionName(Context context){
	    try {
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    // An empty version name lets the report still be sent when the package lookup fails.
	    return "";
	}
	
	/**
	 * 上报
	 * 
	 * @param reportType 枚举值 online(在线时长上报),offline(离线时长上报)
	 * @param comsdkTime comsdk登录接口返回的 comsdkTime
	 * @param comsdkToken comsdk登录接口返回的 comsdkToken
	 * @param uid 用户标识 非登录状态传空
	 */
	public static void onlineReportRequest(final Context context, final String reportType, final String comsdkTime, final String comsdkToken, final String uid) {
		
		
		QdLogger.i(TAG, "onlineReportRequest reportType: " + reportType);
		ObvifenLoggerHelper.info(TAG, "onlineReportRequest reportType: " + reportType);
		
		mContext = context;
		QdLogger.i(TAG, "mContext isNull = " + (mContext == null));

		
		// 仅在传入非空值时更新缓存的登录信息
		if (comsdkTime != null && !comsdkTime.equals("")) {
			mComsdkTime = comsdkTime;
		}
		if (comsdkToken != null && !comsdkToken.equals("")) {
			mComsdkToken = comsdkToken;
		}
		if (uid != null && !uid.equals("")) {
			mUid = uid;
		}
		
		try {
			//获取oaid
			Map<String, String> msaInfo = QdDeviceInfo.getMSAInfo(context);
			
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("ac", "online_report");
			map.put("game_id", QdPlatInfo.getCommAppid(context));
			map.put("ditch_id", QdPlatInfo.getInstance().getDitchId());
			map.put("comsdk_version", CommonSdkFactory.getCommonSdkVersion());
			map.put("report_type", reportType);
			map.put("uid", mUid);
			map.put("comsdk_time", mComsdkTime);
			map.put("comsdk_token", mComsdkToken);
			QdDeviceInfo.getInstance();
			map.put("device_type", QdDeviceInfo.getDevType());
			QdDeviceInfo.getInstance();
			map.put("system_version", QdDeviceInfo.getSystemVersion());
			map.put("device", QdDeviceInfo.getInstance().getIMEI());
			map.put("oaid",msaInfo.get("oaid"));
			map.put("app_ver", getVersionName(context));
			// The sign covers only the entries already in the map plus the app key, so any new
			// parameter must be put before this line.
			map.put("sign", Md5.buildSign(map, QdPlatInfo.getCommAppkey(context)));
			
			// 日志中不输出登录token
			Map<String, String> logParams = new HashMap<String, String>(map);
			logParams.remove("comsdk_token");
			ObvifenLoggerHelper.info(TAG, "report params: " + logParams.toString());
			
			String resp = HttpRequestUtil.doRequest(QdConfig.OnlineReportUrl, QdConfig.OnlineReportUrl_backup, map);
			
			QdLogger.i(TAG, "onlineReport resp: " + resp);
			ObvifenLoggerHelper.info(TAG, "onlineReport resp: " + resp);
			
			// A null or non-JSON response throws here and takes the catch path below.
			JSONObject respJson = new JSONObject(resp);
			
			if (respJson.getInt("code") == 0) {
				// An offline report ends the cycle: no further timer is started.
				if (!reportType.equals("offline")) {
					int interval = respJson.getJSONObject("data").getInt("interval");
					QdLogger.i(TAG, "onlineReport 下一次上报时间: " + interval);
					ObvifenLoggerHelper.info(TAG, "onlineReport 下一次上报时间: " + interval);
					timerOnlineReportStart(interval);
				}
			} else {
				// A nonzero code cancels any pending timer, so reporting stops until another
				// outside call.
				timerOnlineReportStop();
			}
			
		} catch (Exception e) {

			e.printStackTrace();
			QdLogger.i(TAG, "上报错误: " + e.getMessage());
			ObvifenLoggerHelper.error(TAG, "onlineReport error: " + e.getMessage());
			// A failed online report keeps the reports going at the last interval.
			if (!reportType.equals("offline") && mInterval > 0) {
				timerOnlineReportStart(mInterval);
			}
		}
	}
	
	public static void timerOnlineReportStart(int interval){
		// Only one timer exists at a time; while one is pending, a new interval is ignored and
		// mInterval keeps its old value.
		if(mReportTimer == null) {
			mInterval = interval;
			QdLogger.i(TAG, "在线时长上报时间" + interval);
			// Seconds become milliseconds, e.g. interval 60 gives a 60000 ms countdown; onTick
			// fires each second and does nothing.
			mReportTimer = new CountDownTimer(interval * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {
					// Clearing the field first lets the report below start a new timer, since
					// timerOnlineReportStart skips when one exists.
					timerOnlineReportStop();

					// Empty strings leave the cached uid, time and token unchanged, because of the
					// guards in onlineReportRequest.
					onlineReportRequest(mContext, "online", "", "", "");
				}
			}.start();
		}
	}
 
	/**
	 * Does nothing when no timer is pending.
	 */
	public static void timerOnlineReportStop(){
		if(mReportTimer != null){
			QdLogger.i(TAG, "停止上报");
			ObvifenLoggerHelper.info(TAG, "停止上报");
			mReportTimer.cancel();
			mReportTimer = null;
		}
	}
	
	
}
