/*
 * Gives the game a single entry point into the common SDK and turns each SDK result into one
 * numeric answer for the game. Each request goes through the BeforeGameToSdk singleton, and each
 * result comes back through a callback that answer() sends on to the ICommonCallback held by
 * CommCallGameManager. initSDK must run first: it stores the game's callback, registers the
 * channel's action listener, starts the common layer and sets the platform SDK. Until the platform
 * SDK is set, sdkReady() is false, so lifecycle events and exitGame are dropped.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.CallBack.CommCallGameManager;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_SdkCallGame;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_checkAntiStatusCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_exitSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_initCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_loginSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_logoutSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_openAlveliaCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_payCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_realNameCallBack;
import com.obvifen.commonsdk.Function.BeforeGameToSdk;
import com.obvifen.commonsdk.Function.CommonManger;

import java.util.Map;

/**
 * The common SDK as the game sees it. Calls go to BeforeGameToSdk; answers come back to the game's
 * ICommonCallback as one code each:
 * 100/101 init ok/failed, 115/111/113 login ok/failed/cancelled, 120/121 logout ok/failed,
 * 144/143/142 exit confirmed/cancelled/exited, 130/131 paid/not paid, 4000 pay limit,
 * 170/171 real name ok/failed, 5001 anti-addiction, 1200 helpdesk replies, and the channel's own
 * actions (2001 server selection) as they come.
 */
public class QCentroSDK {
    private static final String TAG = QCentroSDK.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static QCentroSDK instance;

    public static synchronized QCentroSDK getInstance() {
        if (instance == null) {
            instance = new QCentroSDK();
        }
        return instance;
    }

    /**
     * Every status and message passes through here on its way to the game. If the game's callback
     * has not been stored yet, the call has nothing to reach, so initSDK stores it before anything
     * can answer.
     */
    private void answer(int code, int status, String msg, Bundle bundle) {
        QdLogger.i(TAG, "commonCallFunc code=" + code + " status=" + status + " msg=" + msg + " " + bundle);
        CommCallGameManager.getInstance().getiCommonCallback().commonCallFunc(code, status, msg, bundle);
    }

    /**
     * True only after initSDK has got past the common layer's init and handed the platform SDK to
     * BeforeGameToSdk.
     */
    private boolean sdkReady() {
        return BeforeGameToSdk.platformSdk != null;
    }

    public void initSDK(Activity activity, String appId, String appKey, ICommonCallback callback) {
        // The callback is stored first so that even the init-failure answer below can reach the
        // game.
        CommCallGameManager.getInstance().setiCommonCallback(callback);
        BeforeGameToSdk.getInstance().setSdkCallGame(new IC_SdkCallGame() {
            @Override
            public void SdkCallGame(int action, String param, Bundle extra) {
                // The channel's own actions reach the game under their own code, always with
                // status 0, and param becomes the message.
                answer(action, 0, param, extra);
            }
        });
        CommonManger.getInstance().initCommon(activity);
        // comHasInit is read only after initCommon returns. If it is false, the platform SDK is
        // never set, and every later call guarded by sdkReady() does nothing.
        if (!CommonManger.comHasInit) {
            answer(101, 1, "common sdk init failed for app " + appId, new Bundle());
            return;
        }
        // The platform SDK has to be set before initSDK below, because that call and every
        // sdkReady() check depend on it.
        BeforeGameToSdk.getInstance().setPlatformSdk(activity, CommonSdkFactory.getPlatformSdk());
        BeforeGameToSdk.getInstance().initSDK(activity, new IC_initCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                answer(status == 0 ? 100 : 101, status, reason, msg);
            }
        }, new IC_exitSDKCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                // Exit status 0 gives 144, 1 gives 143, and any other value gives 142. For
                // example, status 5 answers 142.
                answer(status == 0 ? 144 : status == 1 ? 143 : 142, status, reason, msg);
            }
        });
    }

    public void loginSDK() {
        BeforeGameToSdk.getInstance().loginSDK(new IC_loginSDKCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                // Login status 0 gives 115, 1 gives 113 (cancelled), and any other value gives 111
                // (failed).
                answer(status == 0 ? 115 : status == 1 ? 113 : 111, status, reason, msg);
            }
        }, new IC_logoutSDKCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                answer(status == 0 ? 120 : 121, status, reason, msg);
            }
        });
    }

    public void logoutSDK() {
        BeforeGameToSdk.getInstance().logoutSDK();
    }

    public void exitSDK() {
        BeforeGameToSdk.getInstance().exitSDK();
    }

    public void exitGame() {
        // Before initSDK has set the platform SDK, this call is ignored.
        if (sdkReady()) BeforeGameToSdk.getInstance().exitGame();
    }

    public void checkAntiStatus() {
        BeforeGameToSdk.getInstance().checkAntiStatus(new IC_checkAntiStatusCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                answer(5001, status, reason, msg);
            }
        });
    }

    public void openRealView() {
        BeforeGameToSdk.getInstance().openRealView(new IC_realNameCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                answer(status == 0 ? 170 : 171, status, reason, msg);
            }
        });
    }

    public void openPayLimit() {
        BeforeGameToSdk.getInstance().openPayLimit();
    }

    public void openAlvelia(Map extra) {
        BeforeGameToSdk.getInstance().openAlvelia(extra, new IC_openAlveliaCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                answer(1200, status, reason, msg);
            }
        });
    }

    public void pay(PayData data) {
        BeforeGameToSdk.getInstance().pay(data.getOldPayMap(), new IC_payCallBack() {
            @Override
            public void callBack(int status, String reason, Bundle msg) {
                // Status 2 is checked first, so it gives 4000 and not 131. Status 0 gives 130, and
                // any other value gives 131.
                answer(status == 2 ? 4000 : status == 0 ? 130 : 131, status, reason, msg);
            }
        });
    }

    public void uploadUserData(UserData data) {
        BeforeGameToSdk.getInstance().uploadUserData(data);
    }

    public void sendStatistics(GAME_ACTION action) {
        BeforeGameToSdk.getInstance().sendStatistics(action);
    }

    /**
     * The lifecycle forwards that follow all share one guard, so the game can call them before or
     * during a failed init without reaching the platform SDK.
     */
    public void onStart() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onStart();
    }

    public void onResume() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onResume();
    }

    public void onPause() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onPause();
    }

    public void onStop() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onStop();
    }

    public void onDestroy() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onDestroy();
    }

    public void onRestart() {
        if (sdkReady()) BeforeGameToSdk.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
        if (sdkReady()) BeforeGameToSdk.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkReady()) BeforeGameToSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sdkReady()) BeforeGameToSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
