package com.obvifen.commonsdk.CallBack;

import android.os.Bundle;

/**
 * The game's callbacks: each answers with a status (0 = success), a reason and a bundle.
 */
public interface ICallBack {

    interface IC_checkAntiStatusCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_commonFuncCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_exitSDKCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_initCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_loginSDKCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_logoutSDKCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_openAlveliaCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_payCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    interface IC_realNameCallBack {
        void callBack(int status, String reason, Bundle msg);
    }

    /**
     * What the channel tells the game unasked, such as the server selection (action 2001).
     */
    interface IC_SdkCallGame {
        /**
         * action picks the meaning; param and extra depend on it. E.g. 2001 carries canselect "1"
         * or "0" in extra.
         */
        void SdkCallGame(int action, String param, Bundle extra);
    }
}
