/*
 * Gives the helpdesk package two network helpers. One is a connectivity check that answers false
 * when there is no ConnectivityManager or no active network. The other passes a request straight
 * to the common SDK's HttpRequestUtil.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;

import java.util.Map;

class HttpReq {

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static String doRequest(String url, Map<String, String> params) throws Exception {
        return HttpRequestUtil.doRequest(url, params);
    }
}
