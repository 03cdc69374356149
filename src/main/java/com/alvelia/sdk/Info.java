/*
 * Holds the identity and device data sent with every request and signed URL. The constructor sets
 * the game ids and fills device and package fields once. updateInfo replaces only the role fields
 * that change when the player switches server or account. Every string field starts as "", so a
 * field never set is sent as an empty string. The device helpers return "default" when a value
 * cannot be read.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alvelia.sdk.utils.MakeLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * SDK调用时传入的用户信息类。Info类中Public成员变量是需要游戏自行填充的。其中一部分是游戏初始化时就能获取到的项也填上去，之后只需要更新游戏用户切换服时的这几项：
 * m_serverId, m_roleId, m_roleName, m_roleLevel, m_uid, m_vipLevel, m_cpId
 * 
 */
class Info {
	private static String TAG = Info.class.getName();

	// Public members which should be filled by game
	public String m_gameId = "";
	public String m_gameKey = "";
	public String m_platformId = "";
	public String m_ditchId = "";
	public String m_serverId = "";
	public String m_roleId = "";
	public String m_roleName = "";
	public String m_roleLevel = "";
	public String m_uid = "";
	public String m_vipLevel = "";
	public String m_cpId = "";

	// Public members which has been filled by constructor
	public String m_sdkVersion = "";
	public String m_device = "";
	public String m_systemVersion = "";
	public String m_imei = "";
	public String m_mac = "";
	public String m_packageName = "";
	public String m_packageVersion = "";
	
	// Context the info was built from
	public Context m_context;
	
	public Info(String gameId, String gameKey, String platformId, String ditchId, Context context) {
		m_context = context;
		m_gameId = gameId;
		m_gameKey = gameKey;
		m_platformId = platformId;
		m_ditchId = ditchId;
		
		// Fixed value sent as the sdk_version parameter.
		m_sdkVersion = "400";                   //游戏SDK版本号

		m_device = getDevType();
		m_systemVersion = getSystemVersion();
		// These helpers run at construction only, so their values are not refreshed later.
		m_imei = getIMEI(context);
		m_mac = getLocalMacAddress(context);
		m_packageName = context.getPackageName();
		m_packageVersion = getVersion(context);

	}

	@Override
	public String toString() {
		return "gameId:" + m_gameId + " gameKey:" + m_gameKey
				+ " platformId:" + m_platformId + " ditchId:" + m_ditchId + " serverId:" + m_serverId
				+ " roleId:" + m_roleId
				+ " roleName:" + m_roleName + " roleLevel:" + m_roleLevel
				+ " uid:" + m_uid + " vipLevel:" + m_vipLevel + " cpId:" + m_cpId
				+ " sdkVersion:" + m_sdkVersion
				+ " device:" + m_device + " systemVersion:" + m_systemVersion
				+ " imei:" + m_imei + " mac:" + m_mac
				+ " packageName:" + m_packageName + " packageVersion:" + m_packageVersion;
	}
	
	public static String getDevType() {
		String ret = Build.MODEL;

		// A null or empty model name becomes "default".
		return (ret != null && !ret.equals("")) ? ret : "default";
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = "default";
		try {
			// Any exception here, such as a refused permission or a null manager, is caught and
			// leaves "default"; a null id also maps to "default".
			ret = tm.getDeviceId();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return (ret == null) ? "default" : ret;
	}

	public static String getLocalMacAddress(Context context) {
		String ret = "default";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Uses the Wi-Fi service address first and falls back to scanning network interfaces. The
		// fallback is called up to three times.
		if (null != info.getMacAddress() && !info.getMacAddress().equals("")) {
			ret = info.getMacAddress();
		} else if (null != getMACAddress() && !getMACAddress().equals("")) {
			ret = getMACAddress();
		}

		return ret;
	}

	/**
	 * Returns the first interface address that formats to a non-empty string. Each byte becomes
	 * two uppercase hex digits joined by colons, for example bytes 0x0A,0x1B give "0A:1B".
	 */
	public static String getMACAddress() {
		String ret = "default";
		List<NetworkInterface> interfaces = null;
		try {
			interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {

				byte[] addr = intf.getHardwareAddress();
				if (addr == null)
					continue;

				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < addr.length; i++) {
					buf.append(String.format("%02X:", addr[i]));
				}
				if (buf.length() > 0) {
					// Removes the trailing colon; a zero-length address gives "" and the scan
					// moves on.
					buf.deleteCharAt(buf.length() - 1);
				}

				ret = buf.toString();
				if (ret.equals("")) {
					continue;
				} else {
					return ret;
				}
			}
		} catch (Exception ex) {
			// An exception ends the scan and returns the current ret, which is "default" unless an
			// empty address was seen first.
			MakeLog.e(TAG, "fatal error: fail acquiring device mac address");
		}

		return ret;
	}

	public static String getSystemVersion() {
		String ret = Build.VERSION.RELEASE;

		return (ret != null && !ret.equals("")) ? ret : "default";
	}

	static String getVersion(Context context) {
		String ret = "";
		try {
			String pkg = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
			// On failure this returns "", unlike the other helpers, which return "default".
			ret = info.versionName;
		} catch (Exception e) {
			MakeLog.e(TAG, "get android version failure");
		}

		return ret;
	}

	/**
	 * Replaces only the seven role-specific fields; the ids and device fields from the constructor
	 * stay as they are.
	 */
	public void updateInfo(String serverId, String roleId, String roleName, String roleLevel, String uid, String vipLevel, String cpId) {
		m_serverId = serverId;
		m_roleId = roleId;
		m_roleName = roleName;
		m_roleLevel = roleLevel;
		m_uid = uid;
		m_vipLevel = vipLevel;
		m_cpId = cpId;
	}
}
