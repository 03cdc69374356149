/*
 * Loads the platform properties from the app's assets once and keeps them for lookups by key. At
 * the same time it copies every entry, trimmed, into QdConfig. The first getInstance(Context) call
 * reads the file. After that, every accessor reads from the same Properties object. The boolean
 * getters treat a missing key as false, and getCommonSdkInfo and getAppPackageInfo gather ids and
 * package details into maps.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.obvifen.commonsdk.configure.QdConfig;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The platform config shipped in assets (CONFIG_FILE): the common SDK's ids, the channel's values
 * and switches. Loading it also hands every value to QdConfig.
 */
public class QdPlatInfo {
    private static final String TAG = QdPlatInfo.class.getSimpleName();
    public static final String CONFIG_FILE = "qdplatinfo.properties";

    private static QdPlatInfo instance = null;
    private final Context mContext;
    private final Properties config = new Properties();

    private QdPlatInfo(Context context) {
        // The application context is kept where there is one, so the singleton does not hold on to
        // the activity it was first given.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // If the asset is missing or cannot be read, config stays empty. Every getter then returns
        // null and every boolean switch reads false.
        try (InputStream in = mContext.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (Exception e) {
            Log.e(TAG, "read " + CONFIG_FILE + " failed: " + e);
        }
        for (String key : config.stringPropertyNames()) {
            // These values land in QdConfig after its static defaults. A key with the same name,
            // such as Qd_LogCat_Enabled, therefore replaces the default.
            QdConfig.set(key, config.getProperty(key).trim());
        }
    }

    /**
     * Only the first caller's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized QdPlatInfo getInstance(Context context) {
        if (instance == null) {
            instance = new QdPlatInfo(context);
        }
        return instance;
    }

    /**
     * getInstance(Context) must have run once before.
     */
    public static QdPlatInfo getInstance() {
        return instance;
    }

    public static String getCommAppid(Context context) {
        return getInstance(context).getComSdkSettingValue("commonsdk_appid");
    }

    public static String getCommAppkey(Context context) {
        return getInstance(context).getComSdkSettingValue("commonsdk_appkey");
    }

    public String getPlatInfoValue(String key) {
        // Returns null for an absent key. A present value is trimmed, so "abc " gives "abc".
        String value = config.getProperty(key);
        return value == null ? null : value.trim();
    }

    public String getComSdkSettingValue(String key) {
        return getPlatInfoValue(key);
    }

    public String getDitchId() {
        return getPlatInfoValue("ditch_id");
    }

    public String getDitchName() {
        return getPlatInfoValue("ditch_name");
    }

    public String getSdkProviderName() {
        return getPlatInfoValue("sdk_provider");
    }

    public String getSdkVersion() {
        return getPlatInfoValue("sdk_version");
    }

    public boolean getIsDebugMode() {
        // Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1" and a
        // missing key all give false.
        return Boolean.parseBoolean(getPlatInfoValue("debug_mode"));
    }

    public boolean getForceValidateUserInfo() {
        return Boolean.parseBoolean(getPlatInfoValue("force_validate_userinfo"));
    }

    public boolean getForceSDKUID() {
        return Boolean.parseBoolean(getPlatInfoValue("force_sdk_uid"));
    }

    public boolean getForceUseCommonPayNo() {
        return Boolean.parseBoolean(getPlatInfoValue("force_use_common_payno"));
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, else 127.0.0.1.
     */
    public String getLocalHostIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first match wins. Any exception while listing falls through to the fallback.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalHostIp: " + e);
        }
        return "127.0.0.1";
    }

    public Map<String, String> getCommonSdkInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // getCommAppid(mContext) goes back through getInstance, which returns this same instance.
        map.put("game_id", getCommAppid(mContext));
        map.put("ditch_id", getDitchId());
        map.put("ditch_name", getDitchName());
        map.put("sdk", getSdkProviderName());
        map.put("sdk_version", getSdkVersion());
        map.put("comsdk_version", CommonSdkFactory.getCommonSdkVersion());
        map.put("svn_version", CommonSdkFactory.getSvnVersion());
        return map;
    }

    public Map<String, String> getAppPackageInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_name", mContext.getPackageName());
        try {
            // If the package lookup fails, the map holds only package_name.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            map.put("version_name", info.versionName);
            map.put("version_code", String.valueOf(info.versionCode));
        } catch (Exception e) {
            Log.e(TAG, "getAppPackageInfo: " + e);
        }
        return map;
    }
}
