/*
 * Collects device and environment attributes as strings, mostly from static reads of
 * android.os.Build and through a singleton that holds a Context for lookups that need system
 * services or preferences. getInstance(Context) must run before getInstance() and before the
 * instance methods that use the context. getDeviceInfo gathers every attribute into one map under
 * fixed keys, calling the static and instance getters in turn and adding the MSA entries last.
 * Several getters return fixed values such as "" or "default", and absent Build fields fall back
 * to "default".
 */
package com.obvifen.commonsdk.configure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obvifen.commonsdk.msa.MiitHelper;
import com.obvifen.commonsdk.util.Md5;
import com.obvifen.commonsdk.util.SharedPreferencesUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QdDeviceInfo {
	private static final String TAG = QdDeviceInfo.class.getName();
	private static QdDeviceInfo instance = null;
	private Context mContext = null;
	private boolean permissionCheckBoolean = false;

	/*
	 * 获取实例
	 */
	public static QdDeviceInfo getInstance() {
		// Access before initialization logs and then throws a NullPointerException through throw
		// null, so callers must have called getInstance(Context) first.
		if (null == instance) {
			Log.e(TAG, "QdDeviceInfo has not been initialized!");
			throw null;
		}
		return instance;
	}

	/*
	 * 获取实例
	 */
	public static QdDeviceInfo getInstance(Context context) {
		// Only the first call creates the instance; later calls log and return that same instance,
		// ignoring the context they pass.
		if (null != instance) {
			Log.e(TAG, "QdDeviceInfo has been initialized!");
		} else {
			instance = new QdDeviceInfo(context);
		}
		return instance;
	}

	/*
	 * 获取MSA信息 获取OAID
	 */
	public static Map<String, String> getMSAInfo(Context context) {
		// Reads MiitHelper.oaid at call time, so the entry holds whatever that static field
		// contains then; the context argument is not read.
		Map<String, String> map = new HashMap<String, String>();
		map.put("oaid", MiitHelper.oaid);
		return map;
	}

	/*
	 * 获取系统属性
	 */
	public static String getProperty(String propertyName) {
		String cmdResult = null;
		try {
			// SystemProperties is reached by reflection; any Throwable during lookup or invocation
			// yields null, and so does a null result.
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			Object result = get.invoke(null, propertyName);
			if (null != result) {
				cmdResult = (String) result;
			}
		} catch (Throwable ex) {
			cmdResult = null;
		}
		return cmdResult;
	}

	/*
	 * 获取设备序列号
	 */
	public static String getSerialNumber() {
		String serialNumber = "";
		return serialNumber;
	}

	/*
	 * 获取map里的key对应的字符串值(没有返回空字符串)
	 */
	private static String getStringForMapByKey(Map<String, String> map, String key) {
		// Yields "" for a null map, a missing key or a key mapped to null.
		if (null != map && map.containsKey(key) && null != map.get(key)) {
			return map.get(key);
		}
		return "";
	}

	/*
	 * 获取系统版本
	 */
	public static String getSystemVersion() {
		String systemVersion = "default";

		// A null or empty release string falls back to "default".
		if (null != android.os.Build.VERSION.RELEASE && !"".equals(android.os.Build.VERSION.RELEASE)) {
			systemVersion = android.os.Build.VERSION.RELEASE;
		}
		return systemVersion;
	}

	private QdDeviceInfo(Context context) {
		mContext = context;
	}

	private String createUUID() {
		UUID uuid = UUID.randomUUID();

		return uuid.toString();
	}

	public String getAndroidId() {
		String androidId = "default";

		return androidId;
	}

	// 通用设备ID，首次获取时生成并缓存
	public String getComDevID() {
		try {
			// Without a context the preferences cannot be read, so the fixed "default" is
			// returned.
			if (null == mContext) {
				return "default";
			}
			String id = (String) SharedPreferencesUtils.get(mContext, "com_device_id", "");
			// On first use the id becomes the MD5 digest of a random UUID, stored under
			// "com_device_id" so later calls return the same value while that preference remains.
			if (TextUtils.isEmpty(id)) {
				final String uuid = createUUID();
				id = Md5.md5Digest(uuid);
				SharedPreferencesUtils.put(mContext, "com_device_id", id);
			}
			return id;
		}catch (Exception e){
			e.printStackTrace();
		}

		return "default";

	}

	public String getDeviceId() {
		String deviceId = "";

		return deviceId;
	}

	public static String getDevType() {
		if (null == android.os.Build.MODEL || "".equals(android.os.Build.MODEL)) {
			return "default";
		}
		return android.os.Build.MODEL;
	}

	public static String getDevTypeEx() {
		String model = "default";
		String manufacturer = "default";
		String brand = "default";

		if (null != android.os.Build.MODEL && !"".equals(android.os.Build.MODEL)) {
			model = android.os.Build.MODEL;
		}

		if (null != android.os.Build.MANUFACTURER && !"".equals(android.os.Build.MANUFACTURER)) {
			manufacturer = android.os.Build.MANUFACTURER;
		}

		if (null != android.os.Build.BRAND && !"".equals(android.os.Build.BRAND)) {
			brand = android.os.Build.BRAND;
		}

		// Each field falls back to "default" on its own, e.g. an empty MANUFACTURER gives
		// model|default|brand.
		return (model + "|" + manufacturer + "|" + brand);
	}

	/**
	 * getNetworkType and getPhoneResolution dereference mContext, so the instance must have been
	 * built with a non-null context; the MSA map is merged last with putAll, so its "oaid" entry
	 * would replace any earlier entry under that key.
	 */
	public Map<String, String> getDeviceInfo() {
		Map<String, String> map = new HashMap<String, String>();

		// 操作系统
		map.put("operate_system", "android");
		// 设备型号
		map.put("device_type", getDevType());
		// 操作系统版本
		map.put("system_version", getSystemVersion());

		// 获取设备网络类型
		map.put("network_type", getNetworkType());

		// 设备IMEI
		map.put("imei", getIMEI());
		// 设备的SERIAL
		map.put("serialnumber", getSerialNumber());

		// 设备uuid
		map.put("client_uuid", getDeviceId());

		// 设备Mac地址
		map.put("mac_addr", getLocalMacAddress());
		map.put("is_emulator", isEmulator());

		map.put("operator_name", getOperatorName());
		map.put("resolution", getPhoneResolution());
		map.put("android_id", getAndroidId());
		map.put("device_type_ex", getDevTypeEx());

		map.put("tel_num", getTel());

		// 获取msa信息
		map.putAll(getMSAInfo(mContext));

		return map;
	}

	public String getIMEI() {
		String imei = "";
		return imei;
	}

    public String getLocalMacAddress() {
        return "";
    }

	public String getNetworkType() {
		String networkType = "default";
		// mContext must be non-null here; a null active network gives "default", and an active
		// network that is neither Wi-Fi nor mobile also keeps "default".
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			if (ni.getType() == (ConnectivityManager.TYPE_WIFI)) {
				networkType = "wifi";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Listed mobile subtypes map to lowercase "2g", "3g" or "4g"; e.g.
				// NETWORK_TYPE_LTE yields "4g".
				switch (ni.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkType = "2g";
						break;

					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						networkType = "3g";
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
						networkType = "4g";
						break;

					default:

						// Unlisted subtypes fall back to the reported subtype name: TD-SCDMA,
						// WCDMA or CDMA2000 in any case give uppercase "3G", any other non-empty
						// name is returned unchanged, and a null or empty name gives "default".
						String typename = ni.getSubtypeName();
						if (typename == null || typename.equals("")) {
							networkType = "default";
						} else if (typename.equalsIgnoreCase("TD-SCDMA") || typename.equalsIgnoreCase("WCDMA")
								|| typename.equalsIgnoreCase("CDMA2000")) {
							networkType = "3G";
						} else {
							networkType = typename;
						}
						break;
				}
			}
		} else {
			networkType = "default";
		}

		return networkType;
	}

	/*
	 * 获取当前设备运营商名称
	 */
	public String getOperatorName() {
		String operatorName = "default";
		return operatorName;
	}

	public String getPhoneResolution() {
		// Reports the default display's pixel size as width*height, e.g. 1080*2340; requires a
		// non-null mContext.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getTel() {
		String tel = "default";
		return tel;
	}

	/**
	 * 是否是模拟器
	 *
	 * @return
	 * 固定返回 "0"
	 */
	public String isEmulator() {
		return "0";
	}
}
