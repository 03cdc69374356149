/*
 * Posts the player's phone number to the common server. The request is signed over its fields by
 * Md5.buildSign with AppKey, and the code from the JSON answer is returned as text.
 */
package com.obvifen.commonsdk.HttpRequest;

import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.Md5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Device requests to the common server.
 */
public class DeviceRequest {
    private static final String TAG = DeviceRequest.class.getSimpleName();

    /**
     * Sends the player's phone number; blocks on HTTP. Returns the server's code as text, or "-1"
     * on any error.
     */
    public String doRequestSendPhoneNum(String phoneNum) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // AppId and AppKey are ComSDKAbstract's static fields, so they must be set before this
            // runs.
            params.put("game_id", ComSDKAbstract.AppId);
            params.put("ditch_id", QdPlatInfo.getInstance().getDitchId());
            params.put("uid", QdConfig.get(QdConfig.Qd_ComSdk_UID));
            params.put("tel_num", phoneNum);
            // The sign covers only the fields put before this line, so a field added after it goes
            // out unsigned.
            params.put("sign", Md5.buildSign(params, ComSDKAbstract.AppKey));
            String resp = HttpRequestUtil.doRequest(QdConfig.UserPhoneUrl, QdConfig.UserPhoneUrl_backup, params);
            // getInt throws when code is missing or not a number, and the catch then gives "-1",
            // the same as a network failure.
            return String.valueOf(new JSONObject(resp).getInt("code"));
        } catch (Exception e) {
            QdLogger.e(TAG, "doRequestSendPhoneNum error: " + e);
            return "-1";
        }
    }
}
