/*
 * Holds the common server's main and backup endpoints, plus a shared table of string values. The
 * URL fields are fixed when the class loads. The table starts with defaults in the static block,
 * then QdPlatInfo, the login and the server config overwrite entries through set, with the last
 * write winning.
 */
package com.obvifen.commonsdk.configure;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The common server's addresses and the SDK's global values. The values come from the shipped
 * platform config (QdPlatInfo hands them in), from the login (the Qd_ComSdk_* keys) and from the
 * server config (updateGlobalConfigValue).
 */
public class QdConfig {
    private static final String TAG = QdConfig.class.getSimpleName();

    /**
     * Domains for release and debug, each with a backup host.
     */
    public static String Release_Domain = "comsdk.vendor.example";
    public static String Release_Domain_backup = "comsdk-backup.vendor.example";
    public static String Debug_Domain = "comsdk-test.vendor.example";
    public static String Debug_Domain_backup = "comsdk-test-backup.vendor.example";

    /**
     * Each URL is concatenated once, when the class initialises. Reassigning Release_Domain later
     * leaves these fields unchanged unless they are reassigned too.
     */
    public static String ConFigUrl = "http://" + Release_Domain + "/api/config.php";
    public static String LoginEntranceUrl = "http://" + Release_Domain + "/api/login.php";
    public static String PayNoUrl = "http://" + Release_Domain + "/api/pay_no.php";
    public static String UserPhoneUrl = "http://" + Release_Domain + "/api/user_phone.php";
    public static String DeviceAppUrl = "http://" + Release_Domain + "/api/device_app.php";
    public static String ActivateUrl = "http://" + Release_Domain + "/api/activate.php";
    public static String CreateVodeUrl = "http://" + Release_Domain + "/api/create_code.php";
    public static String UserIdentityUrl = "http://" + Release_Domain + "/api/user_identity.php";
    public static String CheckPayResUrl = "http://" + Release_Domain + "/api/check_pay.php";
    public static String CommonLostStatistisUrl = "http://" + Release_Domain + "/api/lost_statistics.php";
    public static String OnlineReportUrl = "http://" + Release_Domain + "/api/online_report.php";

    public static String ConFigUrl_backup = "http://" + Release_Domain_backup + "/api/config.php";
    public static String LoginEntranceUrl_backup = "http://" + Release_Domain_backup + "/api/login.php";
    public static String PayNoUrl_backup = "http://" + Release_Domain_backup + "/api/pay_no.php";
    public static String UserPhoneUrl_backup = "http://" + Release_Domain_backup + "/api/user_phone.php";
    public static String DeviceAppUrl_backup = "http://" + Release_Domain_backup + "/api/device_app.php";
    public static String ActivateUrl_backup = "http://" + Release_Domain_backup + "/api/activate.php";
    public static String CreateVodeUrl_backup = "http://" + Release_Domain_backup + "/api/create_code.php";
    public static String UserIdentityUrl_backup = "http://" + Release_Domain_backup + "/api/user_identity.php";
    public static String CheckPayResUrl_backup = "http://" + Release_Domain_backup + "/api/check_pay.php";
    public static String CommonLostStatistisUrl_backup = "http://" + Release_Domain_backup + "/api/lost_statistics.php";
    public static String OnlineReportUrl_backup = "http://" + Release_Domain_backup + "/api/online_report.php";

    /**
     * Names of keys in the values table, not values themselves.
     */
    public static final String Qd_ComSdk_UID = "Qd_ComSdk_UID";
    public static final String Qd_ComSdk_Time = "Qd_ComSdk_Time";
    public static final String Qd_ComSdk_Token = "Qd_ComSdk_Token";
    public static final String Qd_Sdk_UID = "Qd_Sdk_UID";
    public static final String Qd_Performance_Post_URL = "Qd_Performance_Post_URL";
    public static final String Qd_LogCat_Post_URL = "Qd_LogCat_Post_URL";
    public static final String Qd_LogCat_Enabled = "Qd_LogCat_Enabled";
    public static final String Qd_ObvifenPay_Enabled = "Qd_ObvifenPay_Enabled";

    /**
     * Read and written only through the synchronized get and set, so all access is serialised on
     * the class lock.
     */
    private static final Map<String, String> values = new HashMap<String, String>();

    static {
        values.put(Qd_Performance_Post_URL, "http://log.vendor.example/api/comsdk_log.php");
        values.put(Qd_LogCat_Post_URL, "http://log.vendor.example/api/logcat.php");
        // The switches are stored as strings, and readers compare them with "true". Any other
        // text, or none, reads as off.
        values.put(Qd_LogCat_Enabled, "false");
        values.put(Qd_ObvifenPay_Enabled, "false");
    }

    public static synchronized String get(String key) {
        // Returns null for a key that was never set.
        return values.get(key);
    }

    public static synchronized void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * A value that the server config sends; it replaces the shipped or default one.
     */
    public static void updateGlobalConfigValue(String key, String value) {
        // The log line includes the value itself.
        Log.i(TAG, "update " + key + " = " + value);
        set(key, value);
    }
}
