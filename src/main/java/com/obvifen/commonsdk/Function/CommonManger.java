/*
 * Connects a game to the common server and its plugins, keeping login and pay state in one lazily
 * created singleton. initCommon must run first: it stores the activity that makeToast and the pay
 * flow use, checks the app id and key, sets up logging and crash capture, points the URLs at the
 * debug domain when asked, appends the game and ditch ids to the login and pay URLs, and starts
 * getServerConfig. ChangeLogin adds platform fields to the channel's login bundle, then getUid
 * posts it on a worker thread and, only when every login value came back, runs a UI-thread
 * callback that builds the game's login bundle. doOpenPay can first fetch an order number through
 * getCommonPayNo, then pays through the platform SDK or the ObvifenPay plugin. Static fields
 * filled at login (uidS, openreal, open_pview and others) steer later pay and anti-addiction
 * calls, and getCommonPayNo reads the token and time that getUid stored.
 */
package com.obvifen.commonsdk.Function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.CallBack.CommCallGameManager;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.HttpRequest.DeviceRequest;
import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.UserData;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.configure.QdDeviceInfo;
import com.obvifen.commonsdk.log.QdLooper;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.View.TipsView;
import com.obvifen.commonsdk.util.report.OnlineReport;
import com.obvifen.commonsdk.util.report.QdCrashHandler;
import com.obvifen.commonsdk.util.report.QdNativeCrashHandler;
import com.obvifen.commonsdk.util.report.ObvifenReportLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both static state shared across logins and per-instance state such as the pay extras and
 * the last login's token and time; all of it is reached through getInstance.
 */
public class CommonManger {
    public static String TAG = CommonManger.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CommonManger commonManger = null;
    /**
     * Set true only at the end of a successful initCommon, after the app id and key checks pass,
     * and reset to false by doExitGame.
     */
    public static boolean comHasInit = false;
    public static boolean sdkHasInit = false;

    /**
     * Set false when a channel login arrives in ChangeLogin and true in LogoutSuccess.
     */
    private static boolean isLogoutSuccess = false;
    private QdLooper looperQuene = null;
    /**
     * Stays "0" until ChangeLogin copies the platform ditch id here; the login callback adds the
     * ditch fields to the game bundle only when this is non-null.
     */
    private static String Sditchid = "0";
    /**
     * Set to "1" by initCommon and sent to the login server as sdkcode_flag in every ChangeLogin
     * bundle.
     */
    private static String SdkCodeFlag = "";
    /**
     * When true, doOpenPay skips the order-number request and pays at once. It is read from the
     * platform setting "NoCom" in initCommon.
     */
    private static boolean NoCom = false;
    /**
     * When non-empty at the end of a successful login, the number is sent on a separate thread
     * through DeviceRequest.
     */
    public static String phoneNum = "";
    /**
     * Server uid from the last getUid response. doOpenPay uses it as the fallback platformUserId
     * and platformUserName, and getCommonPayNo sends it as platUserName for face recognition.
     */
    public static String uidS = "";
    public static String isSendAppList = "1";
    /**
     * Copy of the login data's anti_addiction value; doCheckAntiStaus reacts only when it equals
     * "0", so before any login (value "") it returns false.
     */
    private static String openreal = "";
    /**
     * Overwritten with the login data's user_type whenever the server sends that key.
     */
    public static String isAnti = "1";
    /**
     * Overwritten with the login data's board_type whenever the server sends that key.
     */
    public static String real_board = "1";
    /**
     * Overwritten with the login data's gift_qualification whenever the server sends that key.
     */
    public static String isAntiGift = "";
    /**
     * Pay routing switch: "close" forces the platform SDK pay; any other value sends pay to the
     * ObvifenPay plugin when that plugin exists. A login response without open_pview keeps the
     * value from the previous login.
     */
    private static String open_pview = "close";
    private static String web_type = "";
    /**
     * Chooses how a pay-limit reply (code "3") is shown: true sends it to the game through
     * callPayLimitToGame, false shows it as a toast. Only doOpenPayLimit changes it, and only to
     * true.
     */
    private static boolean openPayLimit = false;
    /**
     * The login data object with msg, comsdk_time, sdk_uid and comsdk_token removed, passed to the
     * game as datatocp at login and again by doCheckAntiStaus.
     */
    public static String jsonLoginDataToCP;
    public static String sHistoricalTreasure = "";

    /**
     * The activity given to initCommon; makeToast and the pay and login flows cast it to Activity,
     * so it is null until initCommon runs.
     */
    private Context activity;
    private HttpRequestUtil qdHttpRequest = new HttpRequestUtil();
    /**
     * Filled only from data.open_lost_rate when the config server answers with a non-zero code;
     * otherwise it stays 0.
     */
    private int qdCommonLostStatisticsEnable = 0;

    /**
     * Created empty by initCommon and merged into every pay request; entries added before
     * initCommon are dropped because the map is still null then.
     */
    private Map<String, String> ExtraPayPatams = null;
    /**
     * Created empty by initCommon and copied into every ChangeLogin bundle after the fixed
     * platform fields, so an entry with the same key replaces them.
     */
    private Map<String, String> ExtraLoginPatams = null;
    private DeviceRequest deviceRequest = new DeviceRequest();
    /**
     * Set by a CREATE_ROLE event and cleared by the next ENTER_SERVER, which is then reported to
     * plugins as a first entry; initCommon resets it to false.
     */
    private boolean isfirstlogin;
    public static  CommonManger getInstance() {
        if (commonManger == null) {
            commonManger = new CommonManger();
        }
        return commonManger;
    }


    /**
     * Token from the last login; getUid clears it before each request so a failed login cannot
     * leave the previous token behind.
     */
    private String commonToken = "";
    private String commonTime;
    /**
     * Built from the pay server's check_face data plus the login token, server uid and time; it is
     * emptied right after being handed to the face-recognition calls.
     */
    private Map<String, Object> mFaceRecognitionMap;
    /**
     * Set only on the face-recognition path of getCommonPayNo, where it points at the caller's
     * params map itself rather than a copy.
     */
    private Map<String, Object> payParams;
    private String CommlogTag = "Commlog";
    private void DoGameLog(String tag, String step, String log_out) {
        Bundle bundle = new Bundle();
        bundle.putString("ip", QdPlatInfo.getInstance().getLocalHostIp());
        bundle.putString("tag", tag);
        bundle.putString("step", step);
        bundle.putString("log", log_out);
    }

    /**
     * Sends the pay-limit reply to the game as result 2, with the message and the type turned into
     * a string; for example type 4 and message "limit" give a bundle with type "4" and pay_msg
     * "limit".
     */
    private void callPayLimitToGame(int type,String pay_msg) {
        Bundle mBundle = new Bundle();
        mBundle.putString("pay_msg",pay_msg);
        mBundle.putString("type",type+"");
        BeforeSdkToGame.getInstance().paySDKCallBack(2, pay_msg, mBundle);
    }

    /**
     * Asks the pay server for an order number on a worker thread. The game's params go under
     * cpData next to the SDK, device and package info. On success the order number and three ext
     * values are written back into params and the callback runs on the UI thread, unless the
     * face-recognition step takes over. Every failure ends after a log or toast without running
     * the callback, so the pay never starts.
     */
    private void getCommonPayNo(final Context context, final Map<String, Object> params, final Runnable callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QdLogger.i(TAG, "Send bundle to Server , mainURL = " + QdConfig.PayNoUrl + " backupURL = " + QdConfig.PayNoUrl_backup);
                JSONObject jsonObject = new JSONObject();
                // A single value that cannot be put into JSON aborts the whole order request.
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "getCommonOrder make jsonObject exception1");
                        e.printStackTrace();
                        return;
                    }
                }
                JSONObject jsonall = new JSONObject();
                Map<String, String> commsdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
                Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
                Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
                try {
                    jsonall.put("cpData", jsonObject);
                    JSONObject commsdk = new JSONObject(commsdkInfo);
                    jsonall.put("qdCommonSdkInfo", commsdk);
                    JSONObject device = new JSONObject(deviceInfo);
                    jsonall.put("qdDeviceInfo", device);
                    JSONObject packageI = new JSONObject(packageInfo);
                    jsonall.put("qdpackageInfo", packageI);
                } catch (JSONException e1) {
                    QdLogger.e(TAG, "getCommonOrder make jsonObject exception2");
                    e1.printStackTrace();
                    return;
                }
                String commonPayNo = "";
                String pay1 = "";
                String pay2 = "";
                String pay3 = "";
                try {
                    // The body is form style: "data=" followed by the JSON text.
                    String sendData = "data=" + jsonall.toString();
                    QdLogger.i(TAG, String.format("Send to ComServer mainURL:%s backupURL:%s \nString:\n%s",
                            QdConfig.PayNoUrl,
                            QdConfig.PayNoUrl_backup,
                            sendData));

                    // Posts to the main pay URL and falls back to the backup URL inside
                    // httpPostWithRetry; a network failure reaches the IOException catch below
                    // (cCode 105).
                    String payno = qdHttpRequest.httpPostWithRetry(QdConfig.PayNoUrl,
                            QdConfig.PayNoUrl_backup,
                            sendData);
                    QdLogger.i(TAG, "Get Server response: \n" + payno);

                    JSONObject comSdkJson = new JSONObject(payno);

                    try {
                        // Code "3" is a pay-limit reply. get throws JSONException when code is
                        // missing, which lands in the cCode 601 catch.
                        if (comSdkJson.get("code") != null && comSdkJson.get("code").toString().equals("3")) {
                            int type = 1;
                            String pay_msg = null;
                            try {
                                // optInt yields 0 when type is absent, so the default of 1 is
                                // replaced. When msg is absent, pay_msg stays null and the reply
                                // falls through to the non-zero code branch below.
                                type = comSdkJson.optInt("type");
                                pay_msg = comSdkJson.getString("msg");
                            } catch (JSONException e) {
                                QdLogger.e(TAG, "get comsdk_payNo failed with no msg " + " with code == 3");
                                e.printStackTrace();
                            }
                            // With a message present, a pay-limit reply always stops the order
                            // here, going either to the game callback or to a toast.
                            if (openPayLimit && pay_msg != null){
                                callPayLimitToGame(type,pay_msg);
                                return;
                            }else if (!openPayLimit && pay_msg != null){
                                makeToast(pay_msg);
                                return;
                            }
                        }

                        // Any code other than "0" stops the order. For example code 5 with msg
                        // "busy" shows "busy" on a new line followed by the cCode 602 text with
                        // "sCode5".
                        if (comSdkJson.get("code") == null || !comSdkJson.get("code").toString().equals("0")) {
                            String msg = null;
                            try {
                                msg = comSdkJson.getString("msg");
                            } catch (JSONException e) {
                                QdLogger.e(TAG, "get comsdk_payNo failed with no msg");
                                e.printStackTrace();
                            }
                            if (msg == null) {
                                msg = "";
                            }
                            QdLogger.e(TAG, "get comsdk_payNo failed ! Reason is :\n" + msg);
                            makeToast(msg + "\nComSdk获取订单失败，cCode 602 , sCode" + comSdkJson.get("code").toString() + ",msg:");
                            return;
                        }
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "get comsdk_payNo fail!");
                        makeToast("ComSdk获取订单失败,cCode 601");
                        e.printStackTrace();
                        return;
                    }

                    // A reply without a data object stops the order with a toast and no callback.
                    JSONObject data = null;
                    try {
                        data = comSdkJson.getJSONObject("data");
                    } catch (JSONException e) {
                        makeToast("ComSdk无Data数据cCode 602");
                        e.printStackTrace();
                        return;
                    }

                    // A missing comsdk_payNo only shows a toast here; commonPayNo stays "" and the
                    // final check below then blocks the pay.
                    try {
                        commonPayNo = data.get("comsdk_payNo").toString();
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Get comsdk_payNo fail! No comsdk_payNo!");
                        makeToast("Comsdk获取comsdk_payNo失败，cCode 603");
                        e.printStackTrace();
                    }

                    // Missing ext values show a toast but leave "" in place, which still allows
                    // the pay to continue.
                    try {
                        pay1 = data.get("comsdk_ext1").toString();
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Get comsdk_ext1 fail! No comsdk_ext1!");
                        makeToast("Comsdk获取comsdk_ext1失败，cCode 605");
                        e.printStackTrace();
                    }
                    try {
                        pay2 = data.get("comsdk_ext2").toString();
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Get comsdk_ext2 fail! No comsdk_ext2!");
                        makeToast("Comsdk获取comsdk_ext2失败，cCode 606");
                        e.printStackTrace();
                    }
                    try {
                        pay3 = data.get("comsdk_ext3").toString();
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Get comsdk_ext3 fail! No comsdk_ext3!");
                        makeToast("Comsdk获取comsdk_ext3失败，cCode 607");
                        e.printStackTrace();
                    }
                    try {
                        Log.e("facebefore","facebefore");
                        // check_face holds a JSON string that is parsed a second time; cert_id,
                        // cert_name and extension must all be present or the JSONException is
                        // logged and the face map is left incomplete. faceString is assigned
                        // before that parse.
                        if(data.has("check_face")) {
                            faceString = data.getString("check_face");
                            Log.e("faceString", "faceString:" + faceString);
                            JSONObject json = new JSONObject(faceString);
                            mFaceRecognitionMap = new HashMap<String, Object>();
                            mFaceRecognitionMap.put("cert_id", json.getString("cert_id"));
                            mFaceRecognitionMap.put("cert_name", json.getString("cert_name"));
                            mFaceRecognitionMap.put("extension", json.getString("extension"));
                            // commonToken, uidS and commonTime come from the last getUid. If
                            // login has not run, they are "" or null here.
                            mFaceRecognitionMap.put("commonToken", commonToken);
                            mFaceRecognitionMap.put("platUserName", uidS);
                            mFaceRecognitionMap.put("c_time", commonTime);
                            Log.e("faceStringEnd", "faceStringEnd:" + mFaceRecognitionMap.toString());
                        }
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Get FaceRecognice fail! No FaceRecognice!");
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    QdLogger.e(TAG, "Exception, json encode or decode error!");
                    makeToast("ComSdkjson解析异常，cCode 104");
                    e.printStackTrace();
                } catch (final IOException e) {
                    QdLogger.e(TAG, "Exception,IO Excetion in network!");
                    makeToast("ComSdk网络异常，cCode 105" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    QdLogger.e(TAG, "Exception, can not validate the user!" + " mainurl is :" + QdConfig.PayNoUrl + " backupurl is :" + QdConfig.PayNoUrl_backup);
                    makeToast("ComSdk用户校验异常，cCode 107");
                    e.printStackTrace();
                }
                // A missing or blank order number ends the flow with only a log line; the callback
                // is not run.
                if (commonPayNo == null || commonPayNo.trim().length() == 0) {
                    QdLogger.e(TAG, "get comsdk_payNo failed , cancel call open pay");
                } else {
                    QdLogger.i(TAG, "get comsdk_payNo Success, payNo is " + commonPayNo);
                    // params is changed in place, so the callback's pay call, which holds the same
                    // map, sees the order fields.
                    params.put("comsdkOrder", commonPayNo);
                    params.put("comsdkPayExt1", pay1);
                    params.put("comsdkPayExt2", pay2);
                    params.put("comsdkPayExt3", pay3);
                    // Face path: when the server asked for a face check and a real-face plugin
                    // exists, the map goes to the platform SDK and the plugin manager, the params
                    // are kept in payParams, and the callback is not run here. faceString is reset
                    // so the next order skips this step unless check_face comes back.
                    if(faceString!=null && QdPluginsManager.getInstance().hasRealFacePlugin()){
                        BeforeGameToSdk.platformSdk.doFaceRecognition(mFaceRecognitionMap);
                        QdPluginsManager.getInstance().faceRecognition(mFaceRecognitionMap);
                        payParams = new HashMap<String, Object>();
                        payParams = params;
                        Log.e("faceStringEnd", "faceStringEnd:" + mFaceRecognitionMap.toString());
                        mFaceRecognitionMap.clear();
                        faceString =null;
                    }else {
                        ((Activity) context).runOnUiThread(callback);
                    }

                }
            }
        }).start();
    }


    /**
     * Fetches server-side config on a background thread; initCommon calls it once. On code "0" it
     * reads log_url, logcat_url, logcatEnable and obvifenPayEnable. On a non-zero code it only
     * reads data.open_lost_rate.
     */
    private void getServerConfig() {

        // Builds a body with only the SDK, device and package info, posts it on a worker thread,
        // and applies whatever values the reply carries when the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QdLogger.i(TAG, "Get Server Config , mainURL = " + QdConfig.ConFigUrl + " backupURL = " + QdConfig.ConFigUrl_backup);
                JSONObject jsonData = new JSONObject();
                Map<String, String> commsdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
                Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
                Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();

                try {
                    JSONObject commsdk = new JSONObject(commsdkInfo);
                    jsonData.put("qdCommonSdkInfo", commsdk);
                    JSONObject device = new JSONObject(deviceInfo);
                    jsonData.put("qdDeviceInfo", device);
                    JSONObject packageI = new JSONObject(packageInfo);
                    jsonData.put("qdpackageInfo", packageI);
                } catch (JSONException e) {
                    QdLogger.e(TAG, "get server config make jsonObject exception");
                    e.printStackTrace();
                    return;
                }


                String performance_log_url = "";
                String logcat_post_url = "";
                String logcatEnabled = "";
                String obvifenPayEnabled ="";
                try {
                    String sendData = "data=" + jsonData.toString();
                    QdLogger.i(TAG, "Send to ComServer String:\n" + sendData);
                    String resultStr = qdHttpRequest.httpPostWithRetry(QdConfig.ConFigUrl, QdConfig.ConFigUrl_backup, sendData);
                    QdLogger.i(TAG, "Get Server response: \n" + resultStr);
                    JSONObject configResponse = new JSONObject(resultStr);
                    // get throws when code is missing, so such a reply reaches the generic catch
                    // rather than this branch.
                    if (configResponse.get("code") == null) {
                        QdLogger.e(TAG, "Get Server Config Fail!");
                        return;
                    } else {
                        if (!configResponse.get("code").toString().equals("0")) {
                            String msg = null;
                            try {
                                msg = configResponse.getString("msg");
                            } catch (JSONException e) {
                                QdLogger.e(TAG, "Validate fail With No Message!");
                                e.printStackTrace();
                            }
                            if (msg == null) {
                                msg = "";
                            }
                            QdLogger.e(TAG, "Valida fail! Reason is :\n" + msg);
                            JSONObject data = null;
                            try {
                                data = configResponse.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                // The cast unboxes the JSON value; a value that is not an Integer
                                // throws ClassCastException, which the outer generic catch
                                // handles.
                                qdCommonLostStatisticsEnable = (int) data.get("open_lost_rate");
                                Log.d(TAG, "qdCommonLostStatisticsEnable from json = " + qdCommonLostStatisticsEnable);
                            } catch (JSONException e) {
                                Log.d(TAG, "get qdCommonLostStatisticsEnable from json ");
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Each key is read on its own, so a missing key leaves its variable ""
                        // without stopping the others.
                        try {
                            performance_log_url = configResponse.get("log_url").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            logcat_post_url = configResponse.get("logcat_url").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            logcatEnabled = configResponse.get("logcatEnable").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try{
                            obvifenPayEnabled = configResponse.get("obvifenPayEnable").toString();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                } catch (final IOException e) {
                    QdLogger.e(TAG, "Exception,IO Excetion in network!");
                    e.printStackTrace();
                } catch (Exception e) {
                    QdLogger.e(TAG, "Exception, can not get server config!");
                    e.printStackTrace();
                }
                // Reached after the try blocks, but only a non-empty URL replaces the stored one;
                // after an exception the variables are usually still "", so nothing changes.
                if (performance_log_url != null && performance_log_url.trim().length() != 0) {
                    QdConfig.updateGlobalConfigValue(QdConfig.Qd_Performance_Post_URL, performance_log_url);
                }
                if (logcat_post_url != null && logcat_post_url.trim().length() != 0) {
                    QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Post_URL, logcat_post_url);
                }
                // Logcat upload and ObvifenPay are only ever switched on here: a reply with
                // "false" leaves the current setting as it is.
                if (logcatEnabled != null && logcatEnabled.equals("true")) {
                    QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Enabled, "true");
                }
                if (obvifenPayEnabled != null && obvifenPayEnabled.equals("true")) {
                    QdConfig.updateGlobalConfigValue(QdConfig.Qd_ObvifenPay_Enabled, "true");
                }
            }
        }).start();
    }
    /**
     * Raw check_face text from the last order reply; non-null means a face check is pending for
     * the current order.
     */
    private String faceString;

    /**
     * Posts the channel login bundle to the login server on a worker thread and writes the
     * server's values back into that bundle and into static fields. The callback runs on the UI
     * thread only when uid, comsdk_time, comsdk_token and sdk_uid are all non-empty; those four
     * are stored in QdConfig just before it runs. A failure shows a toast, or only logs a line,
     * and the callback is never run.
     */
    private void getUid(final Context context, final Bundle bundle, final Runnable callback) {
        DoGameLog(CommlogTag, "CommSDK login request", bundle.toString());
        new Thread(new Runnable() {

            @Override
            public void run() {
                String sdkUid = "";
                // A missing ditch id is only logged; the request is still sent.
                String ditchid = QdPlatInfo.getInstance().getDitchId();
                if (ditchid == null || ditchid.trim().length() == 0) {
                    QdLogger.e(TAG, "Get CommonSdk DitchId Failed");
                }
                QdLogger.i(TAG, "Send bundle to Server , mainURL = " + QdConfig.LoginEntranceUrl + " backupURL = " + QdConfig.LoginEntranceUrl_backup);
                JSONObject jsonObject = new JSONObject();
                JSONObject ChannelSdkData = new JSONObject();
                Set<String> keys = bundle.keySet();
                try {
                    // Every channel value is put under ditchSdkData as is; one that JSON cannot
                    // hold stops the login without a toast.
                    for (String key : keys) {
                        Object value = bundle.get(key);
                        ChannelSdkData.put(key, value);
                    }
                    jsonObject.put("ditchSdkData", ChannelSdkData);
                } catch (JSONException e) {
                    QdLogger.e(TAG, "get uid parse bundle fail:\n" + e.getMessage());
                    e.printStackTrace();
                    return;
                }

                Map<String, String> commsdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
                Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
                Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();

                try {
                    JSONObject commsdk = new JSONObject(commsdkInfo);
                    jsonObject.put("qdCommonSdkInfo", commsdk);
                    JSONObject device = new JSONObject(deviceInfo);
                    jsonObject.put("qdDeviceInfo", device);
                    JSONObject packageI = new JSONObject(packageInfo);
                    jsonObject.put("qdpackageInfo", packageI);
                } catch (JSONException e) {
                    QdLogger.e(TAG, "get uid make jsonObject exception");
                    e.printStackTrace();
                    return;
                }
                String responseString = "";
                String uid = "";
                // A response without them must not pass with the previous login's values.
                commonToken = "";
                commonTime = null;
                try {
                    String sendData = "data=" + jsonObject.toString();
                    QdLogger.i(TAG, String.format("Send to ComServer mainURL:%s backupURL:%s \nString:\n%s", QdConfig.LoginEntranceUrl, QdConfig.LoginEntranceUrl_backup, sendData));
                    responseString = qdHttpRequest.httpPostWithRetry(QdConfig.LoginEntranceUrl, QdConfig.LoginEntranceUrl_backup, sendData);
                    QdLogger.i(TAG, "Get Server response: \n" + responseString);
                    JSONObject validateJSON = new JSONObject(responseString);
                    // get throws when code is missing, so such a reply ends in the cCode 104 catch
                    // and not in this branch.
                    if (validateJSON.get("code") == null) {
                        QdLogger.e(TAG, "Validate fail!");
                        makeToast("ComSdk用户校验失败,cCode 101");
                        DoGameLog(CommlogTag, "commSDK login faile", "ComSdk用户校验失败,cCode 101");
                        return;
                    } else {
                        if (!validateJSON.get("code").toString().equals("0")) {
                            String msg = null;
                            try {
                                msg = validateJSON.getString("msg");
                            } catch (JSONException e) {
                                QdLogger.e(TAG, "Validate fail With No Message!");
                                e.printStackTrace();
                            }
                            if (msg == null) {
                                msg = "";
                            }
                            QdLogger.e(TAG, "Valida fail! Reason is :\n" + msg);
                            // Code "2" shows the server's message alone; any other non-zero code
                            // wraps it in the cCode 102 text with the server code.
                            if(validateJSON.get("code").toString().equals("2")){
                                makeToast(msg);
                            }else {
                                makeToast("ComSdk用户校验失败，cCode 102 , sCode " + validateJSON.get("code").toString() + ",msg:" + msg);
                            }
                            DoGameLog(CommlogTag, "commSDK login faile", msg);
                            return;
                        }
                    }
                    try {
                        // A missing uid shows a toast but parsing goes on; uid stays "" and the
                        // final check then keeps the login from completing.
                        uid = validateJSON.get("uid").toString();
                        uidS = uid;
                        bundle.putString("uid", uid);
                    } catch (JSONException e) {
                        QdLogger.e(TAG, "Valida fail! No UID!");
                        makeToast("Comsdk获取uid失败，cCode 103");
                        DoGameLog(CommlogTag, "commSDK login faile", "Comsdk获取uid失败，cCode 103");
                    }

                    JSONObject dataValue = null;
                    String keyValue;
                    // Walks the top-level keys: code and msg are skipped and only a key equal to
                    // "data" in any letter case is read. getJSONObject throws when the value is
                    // not an object, which the cCode 104 catch handles.
                    Iterator<String> it = validateJSON.keys();
                    while (it.hasNext()) {
                        keyValue = it.next();
                        if (keyValue.toLowerCase().equals("code") || keyValue.toLowerCase().equals("msg")) {
                        } else if (keyValue.toLowerCase().equals("data")) {
                            dataValue = validateJSON.getJSONObject(keyValue);
                            if (dataValue == null) {
                                QdLogger.e(TAG, "Lost data field");
                                makeToast("ComSdkj获取data失败，cCode 108");
                                DoGameLog(CommlogTag, "commSDK login faile", "ComSdkj获取data失败，cCode 108");
                            } else {
                                try {
                                    commonToken = dataValue.get("comsdk_token").toString();
                                    commonToken = commonToken.trim();
                                    bundle.putString("comsdk_token", commonToken);
                                } catch (JSONException e) {
                                    QdLogger.e(TAG, "Lost Commonsdk Token ");
                                    makeToast("ComSdk获取Token失败，cCode 109");
                                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk获取Token失败，cCode 109");
                                }
                                try{
                                    // Whenever the key is present, its trimmed value goes into the
                                    // bundle and openreal, an empty value included.
                                    String anti =  dataValue.get("anti_addiction").toString();
                                    anti = anti.trim();
                                    if(anti != null || anti.trim().length() != 0){
                                        bundle.putString("anti_addiction", anti);
                                        openreal = anti;
                                        Log.e("test","openreal: " + openreal);
                                    }
                                }catch (JSONException e){
                                    QdLogger.e(TAG, "Valida fail! No anti_sing!");
                                    makeToast("取出anti_open取uid失败");
                                    DoGameLog(CommlogTag, "commSDK login faile", "取出anti_open取uid失败");
                                }
                                try{
                                    // Whenever user_type is present its trimmed value replaces the
                                    // "0" that ChangeLogin put in the bundle, and also isAnti.
                                    String user_type = dataValue.get("user_type").toString();
                                    user_type = user_type.trim();
                                    if (user_type != null || user_type.trim().length() != 0){
                                        bundle.putString("user_type",user_type);
                                        isAnti = user_type;
                                        Log.e("test","user_type: " + user_type);
                                    }
                                }catch (JSONException e){
                                    QdLogger.e(TAG, "Valida fail! No anti_sing!");
                                    makeToast("Comsdkuser_type取uid失败");
                                    DoGameLog(CommlogTag, "commSDK login faile", "Comsdkuser_type取uid失败");
                                }
                                try{
                                    // Whenever board_type is present its trimmed value goes to the
                                    // bundle and real_board.
                                    String board_type = dataValue.get("board_type").toString();
                                    board_type = board_type.trim();
                                    if (board_type != null || board_type.trim().length() != 0){
                                        bundle.putString("board_type",board_type);
                                        real_board = board_type;
                                        Log.e("test","board_type: " + board_type);
                                    }
                                }catch (JSONException e){
                                    QdLogger.e(TAG, "Valida fail! No board_type!");
                                    makeToast("Comsdkuser_type取board_type失败");
                                    DoGameLog(CommlogTag, "commSDK login faile", "Comsdkuser_type取board_type失败");
                                }
                                try{
                                    // Whenever gift_qualification is present its trimmed value
                                    // goes to the bundle and isAntiGift.
                                    String giftQualification = dataValue.get("gift_qualification").toString();
                                    giftQualification = giftQualification.trim();
                                    if(giftQualification != null || giftQualification.trim().length() != 0){
                                        bundle.putString("gift_qualification",giftQualification);
                                        CommonManger.isAntiGift = giftQualification;
                                        Log.e("test","gift_qualification: " + CommonManger.isAntiGift);
                                    }
                                }catch (JSONException e){
                                    QdLogger.e(TAG, "Valida fail! No gift_qualification!");
                                    makeToast("取gift_qualification失败");
                                    DoGameLog(CommlogTag, "commSDK login faile", "取gift_qualification失败");
                                }

                                try {
                                    // A missing comsdk_time leaves commonTime null, and the final
                                    // check then blocks the callback.
                                    commonTime = dataValue.get("comsdk_time").toString();
                                    commonTime = commonTime.trim();
                                    bundle.putString("comsdk_time", commonTime);
                                } catch (JSONException e) {
                                    QdLogger.e(TAG, "Lost Commonsdk Time ");
                                    makeToast("ComSdk获取Time失败，cCode 110");
                                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk获取Time失败，cCode 110");
                                }
                                try {
                                    // A missing sdk_uid leaves sdkUid "", and the final check then
                                    // blocks the callback.
                                    sdkUid = dataValue.get("sdk_uid").toString();
                                    sdkUid = sdkUid.trim();
                                    bundle.putString("sdk_uid", sdkUid);
                                } catch (JSONException e) {
                                    QdLogger.e(TAG, "Lost ditch SDK uid ");
                                    makeToast("ComSdk获取sdk_uid失败，cCode 111");
                                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk获取sdk_uid失败，cCode 111");
                                }
                                try{
                                    // open_pview and web_type are optional: when absent, only a
                                    // log line is written and the previous static value stays.
                                    open_pview = dataValue.get("open_pview").toString();
                                    open_pview = open_pview.trim();
                                    bundle.putString("open_pview", open_pview);
                                } catch (JSONException e){
                                    QdLogger.e(TAG, "Lost ditch open_pview ");
                                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk获取open_pview失败，cCode 112");
                                }
                                try{
                                    web_type = dataValue.get("web_type").toString();
                                    web_type = web_type.trim();
                                    bundle.putString("web_type", web_type);
                                }catch (JSONException e){
                                    QdLogger.e(TAG, "Lost ditch web_type ");
                                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk获取web_type失败，cCode 113");
                                }
                                try{
                                    // Copies the data object and strips the login secrets and the
                                    // time before it is given to the game as datatocp; a failure
                                    // is rethrown to the cCode 104 catch.
                                    JSONObject object = new JSONObject(dataValue.toString());
                                    object.remove("msg");
                                    object.remove("comsdk_time");
                                    object.remove("sdk_uid");
                                    object.remove("comsdk_token");
                                    jsonLoginDataToCP = object.toString();
                                    bundle.putString("datatocp",jsonLoginDataToCP);
                                }catch (JSONException e){
                                    throw e;
                                }

                            }
                        }
                    }
                    // The full reply goes into the bundle. The platform SDK and the plugins get it
                    // whenever platformSdk is set, even if the checks below later block the login.
                    bundle.putString("response_data", validateJSON.toString());
                    if (BeforeGameToSdk.platformSdk != null) {
                        BeforeGameToSdk.platformSdk.doOnGetUid(validateJSON);
                        QdPluginsManager.getInstance().getSdkUid(validateJSON);
                    }

                } catch (JSONException e) {
                    QdLogger.e(TAG, "Exception, json encode or decode error! String is :\n " + responseString);
                    makeToast("ComSdkjson解析异常，cCode 104");
                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdkjson解析异常，cCode 104");
                    e.printStackTrace();
                } catch (final IOException e) {
                    QdLogger.e(TAG, "Exception,IO Excetion in network!");
                    String s = "ComSdk网络异常，cCode 105" + e.toString();
                    makeToast(s);
                    DoGameLog(CommlogTag, "commSDK login faile", s);
                    e.printStackTrace();
                } catch (Exception e) {
                    QdLogger.e(TAG, "Exception, can not validate the user!");
                    makeToast("ComSdk用户校验异常，cCode 107");
                    DoGameLog(CommlogTag, "commSDK login faile", "ComSdk用户校验异常，cCode 107");
                    e.printStackTrace();
                }
                // Checks run in the order uid, time, token, sdk_uid, and only the first missing
                // one is logged, with no toast. For example uid "42", token "t" and an empty
                // comsdk_time give "Lost comsdk_time" and the login never completes.
                if (uid == null || uid.trim().length() == 0) {
                    QdLogger.e(TAG, "Lost uid or uid is empty");

                } else if (commonTime == null || commonTime.trim().length() == 0) {
                    QdLogger.e(TAG, "Lost comsdk_time or comsdk_time is empty");
                } else if (commonToken == null || commonToken.trim().length() == 0) {
                    QdLogger.e(TAG, "Lost comsdk_token or comsdk_token is empty");
                } else if (sdkUid == null || sdkUid.trim().length() == 0) {
                    QdLogger.e(TAG, "Lost sdk_uid or sdk_uid is empty");
                }else{
                    QdLogger.i(TAG, String.format("ComServer Validate Success, uid is %s , commonToken is %s , commonTime is %s , sdkUid is %s", uid, commonToken, commonTime, sdkUid));
                    // The four login values are stored before the callback runs, so code inside
                    // the callback can read them from QdConfig.
                    QdConfig.set(QdConfig.Qd_ComSdk_UID, uid);
                    QdConfig.set(QdConfig.Qd_ComSdk_Time, commonTime);
                    QdConfig.set(QdConfig.Qd_ComSdk_Token, commonToken);
                    QdConfig.set(QdConfig.Qd_Sdk_UID, sdkUid);
                    ((Activity) context).runOnUiThread(callback);
                }
            }
        }).start();
    }

    /**
     * Posts the toast to the UI thread of the activity saved by initCommon, so it can be called
     * from worker threads but needs initCommon to have run.
     */
    private void makeToast(final String str) {
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Sets up the SDK for one activity. If the app id or key is missing it returns before anything
     * else runs and leaves comHasInit false.
     */
    public void initCommon(Activity activity_p) {
        activity = activity_p;

        {
            if (QdPlatInfo.getInstance(activity_p).getIsDebugMode()) {
                QdLogger.i(TAG, "Debug Mode , use the params from ini file");
                ComSDKAbstract.AppId = QdPlatInfo.getInstance().getComSdkSettingValue("commonsdk_appid");
                ComSDKAbstract.AppKey = QdPlatInfo.getInstance().getComSdkSettingValue("commonsdk_appkey");
                // Debug mode needs both values non-null and non-blank and shows a tip view
                // otherwise; the non-debug branch below only checks for null.
                if (ComSDKAbstract.AppId != null && ComSDKAbstract.AppKey != null && ComSDKAbstract.AppKey.trim().length() != 0 && ComSDKAbstract.AppId.trim().length() != 0) {
                } else {
                    QdLogger.e(TAG, "Init lost app appid or appkey!");
                    TipsView.showView(activity_p, "Debug Mode , use the params from ini file,but no params.");
                    return;
                }
            } else {
                QdLogger.i(TAG, "Not Debug Mode , use the params from cp");
                ComSDKAbstract.AppId = QdPlatInfo.getCommAppid(activity_p);
                ComSDKAbstract.AppKey = QdPlatInfo.getCommAppkey(activity_p);
                if (ComSDKAbstract.AppId == null || ComSDKAbstract.AppKey == null) {
                    return;
                }
            }
        }
        // Reports the log file kept from the previous session before the logger helper is
        // initialised for this one.
        ObvifenReportLogger.Report(activity_p, "last_comsdk.log", "last_comsdk.log", "last_comsdk.log");
        ObvifenLoggerHelper.Initial(activity_p);
        ObvifenLoggerHelper.info(TAG, "initAll");
        (QdCrashHandler.getInstance()).init(activity_p);

        // getExternalFilesDir returns null when external storage is not available: native crashes
        // are then not captured.
        File nativeDir = activity_p.getExternalFilesDir("native");
        if (nativeDir != null) {
            QdNativeCrashHandler.initHandler(activity_p, nativeDir.getAbsolutePath());
        }
        // Creates the platform, device and plugin singletons with this activity before
        // getServerConfig and the later calls use them.
        QdPlatInfo.getInstance(activity_p);
        QdDeviceInfo.getInstance(activity_p);

        QdPluginsManager.getInstance(activity_p, BinderLayer.getInstance());

        // In the debug environment each service URL has its release domain swapped for the debug
        // domain and a short toast shows the debug login URL; this has to happen before the query
        // strings are appended and the config request starts.
        String envirment = QdConfig.get("commonenvirment");
        if (envirment != null && envirment.equals("obvifen_debug_envirment")) {
            QdConfig.ConFigUrl = QdConfig.ConFigUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.LoginEntranceUrl = QdConfig.LoginEntranceUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.PayNoUrl = QdConfig.PayNoUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.UserPhoneUrl = QdConfig.UserPhoneUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.DeviceAppUrl = QdConfig.DeviceAppUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.ActivateUrl = QdConfig.ActivateUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.CreateVodeUrl = QdConfig.CreateVodeUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.UserIdentityUrl = QdConfig.UserIdentityUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.CheckPayResUrl = QdConfig.CheckPayResUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.CommonLostStatistisUrl = QdConfig.CommonLostStatistisUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
            QdConfig.OnlineReportUrl = QdConfig.OnlineReportUrl.replace(QdConfig.Release_Domain,QdConfig.Debug_Domain);
            QdConfig.ConFigUrl_backup = QdConfig.ConFigUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.LoginEntranceUrl_backup = QdConfig.LoginEntranceUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.PayNoUrl_backup = QdConfig.PayNoUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.UserPhoneUrl_backup = QdConfig.UserPhoneUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.DeviceAppUrl_backup = QdConfig.DeviceAppUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.ActivateUrl_backup = QdConfig.ActivateUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.CreateVodeUrl_backup = QdConfig.CreateVodeUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.UserIdentityUrl_backup = QdConfig.UserIdentityUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.CheckPayResUrl_backup = QdConfig.CheckPayResUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.CommonLostStatistisUrl_backup = QdConfig.CommonLostStatistisUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
            QdConfig.OnlineReportUrl_backup = QdConfig.OnlineReportUrl_backup.replace(QdConfig.Release_Domain,QdConfig.Debug_Domain);
            Toast.makeText(activity_p,"你正在使用测试环境"+QdConfig.Debug_Domain
                    + " loginurl is:" + QdConfig.LoginEntranceUrl,Toast.LENGTH_SHORT).show();
        }

        String appId = QdPlatInfo.getCommAppid(activity_p);

        String ditchId = QdPlatInfo.getInstance(activity_p).getDitchId();

        // Adds the ids as a query string, for example appId "100" and ditchId "7" give
        // "...?ng_game_id=100&ng_ditch_id=7". Calling initCommon again appends a second query
        // string.
        QdConfig.LoginEntranceUrl = QdConfig.LoginEntranceUrl + "?ng_game_id=" + appId + "&ng_ditch_id=" + ditchId;
        QdConfig.PayNoUrl = QdConfig.PayNoUrl + "?ng_game_id=" + appId + "&ng_ditch_id=" + ditchId;
        // Runs on its own thread, so initCommon returns before the server config arrives.
        getServerConfig();
        looperQuene = new QdLooper();
        looperQuene.loop();
        // New empty maps replace any earlier extras, so AddPayExtra and AddLoginSuccessExtra take
        // effect only when called after initCommon.
        ExtraPayPatams = new HashMap<String, String>();
        ExtraLoginPatams = new HashMap<String, String>();
        SdkCodeFlag = "1";
        isfirstlogin = false;
        try{
            // Boolean.valueOf is true only for "true" in any letter case; any other value, or
            // null, gives false, and an exception leaves NoCom unchanged.
            NoCom = Boolean.valueOf(QdPlatInfo.getInstance().getPlatInfoValue("NoCom"));
        }catch (Exception e){
            QdLogger.i(TAG, "Not setting params:'" + "NoCom" + "'");
        }

        comHasInit = true;
        Log.i(TAG, "Begin to initCommon success");
    }

    /**
     * Merges entries into the login extras; a later call replaces earlier values that share a key.
     */
    public void AddLoginSuccessExtra(Map<String, String> extra) {
        if (ExtraLoginPatams != null && extra != null){
            ExtraLoginPatams.putAll(extra);
            Log.e("AddPayExtra","AddLoginSuccessExtra is:" + extra.toString());
        }
    }

    /**
     * Entry point after the channel SDK reports a login. The bundle is filled with platform fields
     * and extras, then either ends the login at once when the channel already gave a uid and
     * forced validation is off, or asks the server through getUid.
     */
    public void ChangeLogin(final int mainStatus, final String des, final Bundle bundle) {
        if (bundle == null) {
            QdLogger.i(TAG, "Msg:null bundle" + ",File:"
                    + Thread.currentThread().getStackTrace()[1].getFileName()
                    + ",Line:"
                    + Thread.currentThread().getStackTrace()[1].getLineNumber());
            return;
        }
        isLogoutSuccess = false;
        DoGameLog("channellog", "channelSDK login success", bundle.toString());
        final String ditchName = QdPlatInfo.getInstance().getDitchName();
        final String ditchId = QdPlatInfo.getInstance().getDitchId();
        final String commonGameID = ComSDKAbstract.AppId;
        final String commonSdkVersion = CommonSdkFactory.getCommonSdkVersion();
        final String sdk = QdPlatInfo.getInstance().getSdkProviderName();
        final String sdkVersion = QdPlatInfo.getInstance().getSdkVersion();
        final String svnversion = CommonSdkFactory.getSvnVersion();
        String sditchName = "ditchName:" + ditchName + "\n";
        String sditchId = "ditchId:" + ditchId + "\n";
        // Kept in a static field so the login callback can add the ditch id to the game bundle.
        Sditchid = ditchId;
        String scommonGameID = "commonGameID:" + commonGameID + "\n";
        String scommonSdkVersion = "commonSdkVersion:" + commonSdkVersion + "\n";
        String ssdk = "sdk:" + sdk + "\n";
        String ssdkVersion = "sdkVersion:" + sdkVersion + "\n";
        String ssvnVersion = "svn_version:" + svnversion + "\n";
        QdLogger.i(TAG, sditchName + sditchId + scommonGameID + scommonSdkVersion + ssdk + ssdkVersion + ssvnVersion);
        QdLogger.i(TAG, "Using NoCom(Aboard)");

        bundle.putString("ditchName", ditchName);
        bundle.putString("ditchId", ditchId);
        bundle.putString("commonGameID", commonGameID);
        bundle.putString("commonSdkVersion", commonSdkVersion);
        bundle.putString("svn_version", svnversion);
        bundle.putString("sdk", sdk);
        bundle.putString("sdkVersion", sdkVersion);
        bundle.putString("sdkcode_flag", SdkCodeFlag);
        // Starts as "0"; getUid replaces it when the server sends user_type.
        bundle.putString("user_type","0");
        // Extras are written after the fixed fields, so an extra such as ditchId replaces the
        // platform value.
        if (ExtraLoginPatams != null && bundle != null) {
            Set<String> extraKeys = ExtraLoginPatams.keySet();
            try {
                for (String key : extraKeys) {
                    bundle.putString(key, ExtraLoginPatams.get(key));
                }
            } catch (Exception e) {
                QdLogger.e(TAG, "set ExtraLoginPatams fail:\n" + e.getMessage());
                e.printStackTrace();
                return;
            }
        }
        // Short path: the channel uid becomes ComSDKAbstract.UID and plugins are told of the
        // login, but neither getUid nor the game's login callback runs here.
        if (!QdPlatInfo.getInstance().getForceValidateUserInfo() && bundle.getString("uid") != null && bundle.getString("uid").trim().length() != 0) {
            ComSDKAbstract.UID = bundle.getString("uid").trim();
            QdPluginsManager.getInstance().loginSucc();
            QdLogger.i(TAG, "Have uid , request comserver async ");
            return;
        } else {
            QdLogger.i(TAG, "does not have uid , get uid from the CommonServer ");
        }

        // The callback runs on the UI thread after getUid succeeds and turns the enriched bundle
        // into the one the game receives.
        getUid(activity, bundle, new Runnable() {
            @Override
            public void run() {
                Bundle mBundle = new Bundle();

                StringBuffer sb = new StringBuffer();

                Iterator<String> it = bundle.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = "";
                    if (bundle.get(key) != null) {
                        value = bundle.get(key);
                    }
                    sb.append(key + ":" + value.toString() + "\n");
                    // Only these keys reach the game. With ForceSDKUID the names change: uid "900"
                    // and sdk_uid "abc" become comsdk_uid "900" and uid "abc"; the other keys keep
                    // their names.
                    if (key.equals("uid") || key.equals("comsdk_token") || key.equals("comsdk_time") || key.equals("sdk_uid") || key.equals("anti_addiction") || key.equals("plat_user_name") || key.equals("board_type")) {
                        if (QdPlatInfo.getInstance().getForceSDKUID()) {
                            if (key.equals("uid")) {
                                mBundle.putString("comsdk_uid", value.toString());
                            } else if (key.equals("sdk_uid")) {
                                mBundle.putString("uid", value.toString());
                            } else {
                                mBundle.putString(key, value.toString());
                            }
                        } else {
                            mBundle.putString(key, value.toString());
                        }
                    }
                }
                // The ditch id and version fields are added only when ChangeLogin stored a
                // non-null ditch id.
                if (Sditchid != null) {
                    mBundle.putString("commonGameID", commonGameID);
                    mBundle.putString("ditchid", Sditchid);
                    mBundle.putString("commonSdkVersion", commonSdkVersion);
                    mBundle.putString("svn_version", svnversion);
                    mBundle.putString("sdk", sdk);
                    mBundle.putString("sdkVersion", sdkVersion);
                }
                mBundle.putString("response_data", bundle.getString("response_data"));
                QdLogger.i(TAG, "Do_Common_Login_Success final bundle is :\n" + sb.toString());
                QdLogger.i(TAG, "onlineReportRequest login ");
                // Reports the login with the server time, token and server uid from the enriched
                // bundle, not with the renamed game values.
                OnlineReport.onlineReportRequest(activity,"login",bundle.getString("comsdk_time"),
                        bundle.getString("comsdk_token"),bundle.getString("uid"));
                DoGameLog(CommlogTag, "commSDK login success", sb.toString());
                // The game receives the original status and description with the filtered bundle.
                CommCallGameManager.getInstance().getIc_loginSDKCallBack().callBack(mainStatus, des, mBundle);

                // Taken from the game bundle, so with ForceSDKUID the global UID is the channel's
                // sdk_uid rather than the server uid.
                ComSDKAbstract.UID = mBundle.getString("uid").trim();
                QdPluginsManager.getInstance().loginSucc();
                // The phone number is sent off the UI thread; a return of "0" counts as success,
                // and both results are only logged.
                if (phoneNum != null && phoneNum.length() != 0) {
                    Log.i("testYY", "phoneNum" + phoneNum);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = deviceRequest.doRequestSendPhoneNum(phoneNum);
                            if (ret.equals("0")) {
                                QdLogger.e(TAG, "require send phoneNum ret code = " + ret);
                            } else {
                                QdLogger.e(TAG, "require send phoneNum fail code = " + ret);
                            }
                        }
                    }).start();
                }

            }

        });
    }

    /**
     * Stops the periodic online report and sends one "offline" report with empty time, token and
     * uid.
     */
    public void LogoutSuccess() {
        isLogoutSuccess = true;
        OnlineReport.timerOnlineReportStop();
        OnlineReport.onlineReportRequest(activity,"offline","","","");
    }

    /**
     * Merges entries into the pay extras; later calls replace earlier values that share a key, and
     * each pay request gets the full merged set.
     */
    public void AddPayExtra(Map<String,String> pay_info){
        if (ExtraPayPatams != null&& pay_info != null){
            ExtraPayPatams.putAll(pay_info);
            Log.e("AddPayExtra","AddPayExtra is:" + pay_info.toString());
        }
    }

    /**
     * Returns false unless the last login's anti_addiction was "0". In that case it sends the game
     * a fixed bundle with user_type "1", gift_qualification "0" and the stored login data, and
     * returns true.
     */
    public boolean doCheckAntiStaus(){
        if (!openreal.equals("0")){
            return false;
        }else {
            Bundle mBundle = new Bundle();
            mBundle.putString("user_type","1");
            mBundle.putString("gift_qualification","0");
            mBundle.putString("datatocp",jsonLoginDataToCP);
            BeforeSdkToGame.getInstance().checkAntiStatusCallBack(0,"",mBundle);
            return true;
        }
    }

    /**
     * Clears both init flags and shuts down the plugins and the logger; static login values such
     * as uidS are kept.
     */
    public void doExitGame() {
        comHasInit = false;
        sdkHasInit=false;
        QdPluginsManager.getInstance().onDestroy();
        ObvifenLoggerHelper.info(TAG, "onDestroy.");
        ObvifenLoggerHelper.Destroy();
    }

    /**
     * Extra pay parameters are merged in first, then user_type is set, then the platform hook runs
     * before any order request. With the common server on, the pay starts only after a valid order
     * number comes back. ObvifenPay is used only when open_pview is not "close" and the plugin is
     * present.
     */
    public void doOpenPay(final Map<String, Object> params, final ComSDKAbstract platformSdk) {
        // Extras are copied over the game's params, so an extra with the same key replaces the
        // game's value.
        if (ExtraPayPatams != null && params != null) {
            params.putAll(ExtraPayPatams);
        }
        params.put("user_type",platformSdk.getUserType());
        platformSdk.doPreGetCommonPayNo(params);
        ObvifenLoggerHelper.debug(TAG, "doOpenPay params = " + params+"NoCom = " + NoCom);
        // The order request runs only when NoCom is false and the platform forces the common order
        // number; otherwise the else branch pays at once.
        if (!NoCom && QdPlatInfo.getInstance().getForceUseCommonPayNo()) {
            // When the game left platformUserId empty, the server uid fills both user fields; for
            // example uidS "900" gives platformUserId and platformUserName "900".
            if (params != null && uidS != null) {
                String plat_username = (String) params.get("platformUserId");
                if (plat_username == null || plat_username.equals("")) {
                    params.put("platformUserId", uidS);
                    params.put("platformUserName", uidS);
                }
            }
            getCommonPayNo(activity, params, new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread only after an order number was written into params, so
                    // the pay call sees comsdkOrder and the ext fields.
                    boolean pay_plugin_exist = QdPluginsManager.getInstance().judgeExistPlugin("ObvifenPay");
                    QdLogger.i(TAG, "update ObvifenPay plugin," + open_pview + "," + pay_plugin_exist);
                    if ("close".equals(open_pview) || !pay_plugin_exist) {
                        if (platformSdk != null) {
                            platformSdk.pay(params);
                        }
                        QdLogger.i(TAG, "doOpenPay normalPay");
                    } else {
                        QdPluginsManager.getInstance().pay(params);
                        QdLogger.i(TAG, "pay plugin");
                    }
                    // Plugins are told of the pay after either route, whether the platform SDK or
                    // the plugin took it.
                    QdPluginsManager.getInstance().onPay(params);
                }
            });
        } else {
            // Direct route without an order number: the same routing rule as the callback above,
            // run on the caller's thread.
            QdLogger.i(TAG, "update ObvifenPay plugin");
            boolean pay_plugin_exist = QdPluginsManager.getInstance().judgeExistPlugin("ObvifenPay");
            if ("close".equals(open_pview) || !pay_plugin_exist) {
                if (platformSdk != null) {
                    platformSdk.pay(params);
                }
                QdLogger.i(TAG, "doOpenPay normalPay");
            } else {
                QdPluginsManager.getInstance().pay(params);
                QdLogger.i(TAG, "pay plugin");
            }
            QdPluginsManager.getInstance().onPay(params);
        }
    }
    /**
     * Sends later pay-limit replies to the game instead of a toast; this setting stays on for the
     * rest of the process.
     */
    public void doOpenPayLimit(){
        openPayLimit = true;
    }
    /**
     * Sends role events to plugins. Creating a role marks the next server entry as a first entry,
     * so firstEnter fires once, on the first entry after CREATE_ROLE.
     */
    public void  doUploadUserData(UserData user){
        if (user.type == GAME_ACTION.CREATE_ROLE){
            QdPluginsManager.getInstance().onCreateRole(user.getUserDataMap());
            isfirstlogin = true;
        }else if (user.type == GAME_ACTION.ENTER_SERVER){
            if (isfirstlogin){
                isfirstlogin = false;
                // The first entry is reported with the game's platformUserId from the role data;
                // the flag is cleared first, so further entries skip firstEnter.
                String sdkUid = (String) user.getUserDataMap().get("platformUserId");
                QdPluginsManager.getInstance().firstEnter(sdkUid);
            }
            // Every server entry is sent to the plugins, the first one included; event types not
            // tested here are ignored.
            QdPluginsManager.getInstance().onEnterServer(user.getUserDataMap());
        }else if (user.type == GAME_ACTION.ROLE_LEVEL_UP){
            QdPluginsManager.getInstance().onLevelUp(user.getUserDataMap());
        }
    }

}
