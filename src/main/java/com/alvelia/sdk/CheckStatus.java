/*
 * Runs three server queries for message count, SVIP status and feature switch, all following the
 * same steps. Each query builds a parameter map signed with an MD5 over a fixed set of Info
 * fields, then posts it from a new thread after a connectivity check. It turns the JSON reply into
 * a Bundle with code, msg and an optional flattened data Bundle, and passes that Bundle to the
 * matching callback method. The callback runs on the worker thread, and it is never called when
 * the device is offline or when the request or parsing throws.
 */
package com.alvelia.sdk;

import android.os.Bundle;

import com.alvelia.sdk.utils.HashTool;
import com.alvelia.sdk.utils.MakeLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CheckStatus {
	private static String TAG = CheckStatus.class.getName();

	/**
	 * Copies only top-level String, Integer, Long, Double and Boolean values; nested objects,
	 * arrays and JSON null are dropped. Example: {"n":3,"on":true,"list":[1]} gives n as int 3 and
	 * on as true, with no list entry.
	 */
	public static Bundle JSONObjectToBundle(JSONObject jsonObj) throws JSONException {
		Bundle bb = new Bundle();
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String next = keys.next();
			Object obj = jsonObj.get(next);
			if (obj instanceof String) {
				bb.putString(next, (String) obj);
			} else if (obj instanceof Integer) {
				bb.putInt(next, (Integer) obj);
			} else if (obj instanceof Long) {
				bb.putLong(next, (Long) obj);
			} else if (obj instanceof Double) {
				bb.putDouble(next, (Double) obj);
			} else if (obj instanceof Boolean) {
				bb.putBoolean(next, (Boolean) obj);
			}
		}

		return bb;
	}
	
	/**
	 * 检查消息是否大于等于1条
	 * @param info 请传入通过Info类的updateInfo函数更新过的info实例，不然其中数据无效
	 * @param callback 参见AlveliaSDKCallback中的回调函数checkMessageAmountResult
	 */
	public static void checkMessageAmount(final Info info, final AlveliaSDKCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		params.put("role_id", info.m_roleId);
		params.put("server_id", info.m_serverId);
		params.put("user_number", info.m_uid);
		// Signed over game, platform, ditch, role, uid and key; server_id is sent but is not part
		// of the signature.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_roleId + info.m_uid + info.m_gameKey));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Offline means no request and no callback, so the caller gets no result at
					// all.
					if (!HttpReq.isNetworkConnected(info.m_context)) {
						MakeLog.w(TAG, "do checkMessageAmount Request network not connected");
					} else {
						MakeLog.i(TAG, "do checkMessageAmount Request");

						String postRet = HttpReq.doRequest(UrlEnvSet.URL_CHECK_MESSAGE, params);

						MakeLog.i(TAG, "do checkMessageAmount Request result:" + postRet);

						JSONObject result = new JSONObject(postRet);
						Bundle bb = new Bundle();
						// getInt and getString throw when code or msg is missing, which sends
						// control to the catch and skips the callback.
						bb.putInt("code", result.getInt("code"));
						bb.putString("msg", result.getString("msg"));
						// data is optional, but if present and not an object, getJSONObject throws
						// and the callback is skipped.
						if (result.has("data")) {
							JSONObject data = result.getJSONObject("data");
							bb.putBundle("data", JSONObjectToBundle(data));
						}

						// Called on this background thread, so any UI work in the callback has to
						// be posted to the main thread.
						callback.checkMessageAmountResult(bb);
					}
				} catch (Exception e) {
					MakeLog.e(TAG, "do checkMessageAmount Request error:" + e.toString());
				}
			}
		}).start();
	}
	
	/**
	 * 检查用户是否是SVIP
	 * @param info 请传入通过Info类的updateInfo函数更新过的info实例，不然其中数据无效
	 * @param callback 参见AlveliaSDKCallback中的回调函数checkSvipStatusResult
	 */
	public static void checkSvipStatus(final Info info, final AlveliaSDKCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("server_id", info.m_serverId);
		params.put("user_number", info.m_uid);
		params.put("role_id", info.m_roleId);
		params.put("u_name", info.m_roleName);
		params.put("ditch_id", info.m_ditchId);
		// This signature uses server id where the other two use ditch id; u_name and ditch_id are
		// sent unsigned.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_serverId + info.m_roleId + info.m_uid + info.m_gameKey));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!HttpReq.isNetworkConnected(info.m_context)) {
						MakeLog.w(TAG, "do checkSvipStatus Request network not connected");
					} else {
						MakeLog.i(TAG, "do checkSvipStatus Request");

						String postRet = HttpReq.doRequest(UrlEnvSet.URL_CHECK_SVIP, params);

						MakeLog.i(TAG, "do checkSvipStatus Request result:" + postRet);

						JSONObject result = new JSONObject(postRet);
						Bundle bb = new Bundle();
						bb.putInt("code", result.getInt("code"));
						bb.putString("msg", result.getString("msg"));
						if (result.has("data")) {
							JSONObject data = result.getJSONObject("data");
							bb.putBundle("data", JSONObjectToBundle(data));
						}
						
						callback.checkSvipStatusResult(bb);
					}
				} catch (Exception e) {
					MakeLog.e(TAG, "do checkSvipStatus Request error:" + e.toString());
				}
			}
		}).start();
	}
	
	/**
	 * 检查Alvelia功能的开关和新消息个数
	 * @param info 请传入通过Info类的updateInfo函数更新过的info实例，不然其中数据无效
	 * @param callback 参见AlveliaSDKCallback中的回调函数checkAlveliaStatusResult
	 */
	public static void checkAlveliaStatus(final Info info, final AlveliaSDKCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		// Same parameters and signature as the service-number request: no role, user or server
		// fields.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_gameKey));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!HttpReq.isNetworkConnected(info.m_context)) {
						MakeLog.w(TAG, "do checkAlveliaStatus Request network not connected");
					} else {
						MakeLog.i(TAG, "do checkAlveliaStatus Request");

						String postRet = HttpReq.doRequest(UrlEnvSet.URL_CHECK_SWITCH, params);

						MakeLog.i(TAG, "do checkAlveliaStatus Request result:" + postRet);

						JSONObject result = new JSONObject(postRet);
						Bundle bb = new Bundle();
						bb.putInt("code", result.getInt("code"));
						bb.putString("msg", result.getString("msg"));
						if (result.has("data")) {
							JSONObject data = result.getJSONObject("data");
							bb.putBundle("data", JSONObjectToBundle(data));
						}
						
						// As with the other checks, this reports the server's code and msg
						// unchanged; a nonzero code that the server marks as failure still reaches
						// the callback.
						callback.checkAlveliaStatusResult(bb);
					}
				} catch (Exception e) {
					MakeLog.e(TAG, "do checkAlveliaStatus Request error:" + e.toString());
				}
			}
		}).start();
	}
}
