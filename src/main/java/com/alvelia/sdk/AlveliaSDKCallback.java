/*
 * Base class for the result handlers that AlveliaSDK passes to CheckStatus. Each default only logs
 * the bundle, so a subclass overrides the methods it needs; a null bundle would throw on toString.
 */
package com.alvelia.sdk;

import android.os.Bundle;

import com.alvelia.sdk.utils.MakeLog;

public abstract class AlveliaSDKCallback {
    private static String TAG = AlveliaSDKCallback.class.getName();

    public void checkMessageAmountResult(Bundle bundle){
        MakeLog.i(TAG, "call checkMessageAmountResult with bundle:" + bundle.toString());
    }

    public void checkSvipStatusResult(Bundle bundle) {
        MakeLog.i(TAG, "call checkSvipStatusResult with bundle:" + bundle.toString());
    }

    public void checkAlveliaStatusResult(Bundle bundle) {
        MakeLog.i(TAG, "call checkAlveliaStatusResult with bundle:" + bundle.toString());
    }
}
