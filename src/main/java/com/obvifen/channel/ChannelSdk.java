/*
 * Adapts the common SDK's calls to the channel SDK and the helpdesk. initSDK must run first: it
 * stores the activity that every other call and config() use, initializes Core and QdSdkManager
 * with the channel_* settings, and registers logoutHandler. Results from login, pay, real-name and
 * server selection arrive in channel callbacks and are repacked into Bundles under the keys the
 * common SDK reads. The AlveliaSDK client is built lazily on its first use, by uploadUserData on
 * ENTER_SERVER or by openAlvelia. Its three result callbacks all funnel through answerAlvelia into
 * openAlveliaCallBack.
 */
package com.obvifen.channel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvelia.sdk.AlveliaSDK;
import com.alvelia.sdk.AlveliaSDKCallback;
import com.obvifen.commonsdk.CallBack.CommCallGameManager;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.Function.BeforeSdkToGame;
import com.obvifen.commonsdk.Function.CommonManger;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.UserData;
import com.zenberix.CommomDialog;

import java.util.Map;

import org.json.JSONObject;

import stub.cn.qdazzle.sdk.Core;
import stub.cn.qdazzle.sdk.QdRegisterCallback;
import stub.cn.qdazzle.sdk.QdSdkManager;
import stub.cn.qdazzle.sdk.login.QdLoginCallback;
import stub.cn.qdazzle.sdk.login.QdLoginResult;
import stub.cn.qdazzle.sdk.pay.QdPayCallback;
import stub.cn.qdazzle.sdk.pay.entity.PayCallbackInfo;

/**
 * This build's channel: the channel SDK through its wrapper QdSdkManager, and the helpdesk
 * (AlveliaSDK). Every answer goes back through BeforeSdkToGame.
 */
public class ChannelSdk extends ComSDKAbstract {
    private static final String TAG = ChannelSdk.class.getSimpleName();
    /**
     * Set by initSDK and null before it; config() and every channel call depend on it.
     */
    private Activity activity;
    /**
     * Stays null until alvelia() first builds it, which is why logoutHandler checks it before
     * calling onLogout.
     */
    private AlveliaSDK alveliaSDK;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread posts to
     * it. The message carries the status in what and the reason in obj.
     */
    private final Handler logoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a successful logout (what 0) is told to the helpdesk, while the game gets every
            // status. A null obj reaches the game as the text "null".
            if (msg.what == 0 && alveliaSDK != null) {
                alveliaSDK.onLogout();
            }
            BeforeSdkToGame.getInstance().logoutSDKCallBack(msg.what, String.valueOf(msg.obj), new Bundle());
        }
    };

    /**
     * Looks the key up in QdPlatInfo for the stored activity, so it only works after initSDK has
     * set activity.
     */
    private String config(String key) {
        return QdPlatInfo.getInstance(activity).getPlatInfoValue(key);
    }

    @Override
    public void initSDK(Activity act) {
        activity = act;
        Core.init(act);
        // channel_log goes through Boolean.parseBoolean, so any value other than "true" (ignoring
        // case), including a missing one, turns logging off.
        QdSdkManager.getInstance().init(act, config("channel_app_id"), config("channel_game_name"),
                config("channel_private_key"), config("channel_aes_key"), config("channel_cd"),
                config("channel_build_time"), config("channel_source"), config("channel_url_path"),
                Boolean.parseBoolean(config("channel_log")), new QdRegisterCallback() {
                    @Override
                    public void callback(int code, String msg) {
                        // The channel's init code and message pass to the game unchanged.
                        BeforeSdkToGame.getInstance().initCallBack(code, msg, new Bundle());
                    }
                });
        // Registered after init; this is the only route in this class by which a logout answer
        // reaches the game.
        QdSdkManager.getInstance().setLogoutListen(logoutHandler, act);
    }

    @Override
    public void loginSDK() {
        QdSdkManager.getInstance().login(activity, new QdLoginCallback() {
            @Override
            public void callback(int statusCode, String msg, QdLoginResult result) {
                Bundle bundle = new Bundle();
                // Only on success is the bundle filled and the float shown. On any other status
                // the game gets an empty bundle with the channel's status and message.
                if (statusCode == 0) {
                    bundle.putString("sdk_user_id", result.userId);
                    bundle.putString("plat_user_name", result.userName);
                    bundle.putString("sdk_token", result.token);
                    bundle.putString("sdk_time", result.time);
                    // The real-name state as it stands at login time.
                    bundle.putString("cert_status", QdSdkManager.getInstance().getCmCertStatus());
                    QdSdkManager.getInstance().showFloat(activity);
                }
                BeforeSdkToGame.getInstance().loginSDKCallBack(statusCode, msg, bundle);
            }
        });
    }

    @Override
    public void logoutSDK() {
        // logout takes no callback; the game learns the result only when the channel posts to
        // logoutHandler.
        QdSdkManager.getInstance().hideFloat(activity);
        QdSdkManager.getInstance().logout(activity);
    }

    /**
     * Asks the player: confirm answers 0, cancel 1.
     */
    @Override
    public void exitSDK() {
        new CommomDialog(activity, "确定要退出游戏吗？", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                // Dismisses the dialog before answering, so it is already closed when the game's
                // exit callback runs.
                BeforeSdkToGame.getInstance().exitSDKCallBack(confirm ? 0 : 1, confirm ? "exit" : "cancel", new Bundle());
            }
        }).setTitle("退出游戏").setPositiveButton("确定").setNegativeButton("取消").show();
    }

    @Override
    public void exitGame() {
        // Only hides the float and does not finish the activity.
        QdSdkManager.getInstance().hideFloat(activity);
    }

    @Override
    public void pay(Map<String, Object> params) {
        // price must be integer text. A non-numeric or missing price (String.valueOf gives "null")
        // makes Integer.parseInt throw before the channel is called. Missing description, extra or
        // roleName are sent as the text "null".
        QdSdkManager.getInstance().pay(activity, String.valueOf(params.get("description")),
                String.valueOf(params.get("extra")), Integer.parseInt(String.valueOf(params.get("price"))),
                String.valueOf(params.get("comsdkOrder")), String.valueOf(params.get("roleName")),
                config("channel_notice_url"), new QdPayCallback() {
                    @Override
                    public void onPayFinish(PayCallbackInfo info) {
                        Bundle bundle = new Bundle();
                        // The order is read again from the captured params when the channel
                        // answers, so the game can match the answer to its comsdkOrder.
                        bundle.putString("order", String.valueOf(params.get("comsdkOrder")));
                        bundle.putInt("money", info.money);
                        // Any nonzero channel status collapses to 1, and info.desc carries the
                        // detail: status 0 gives 0, status -2 gives 1.
                        BeforeSdkToGame.getInstance().paySDKCallBack(info.statusCode == 0 ? 0 : 1, info.desc, bundle);
                    }
                });
    }

    @Override
    public void uploadUserData(UserData data) {
        Bundle bundle = new Bundle();
        bundle.putString(QdSdkManager.SEVER_ID, data.serverId);
        bundle.putString(QdSdkManager.SEVER_NAME, data.serverName);
        bundle.putString(QdSdkManager.ROLE_ID, data.roleId);
        bundle.putString(QdSdkManager.ROLE_NAME, data.roleName);
        bundle.putString(QdSdkManager.ROLE_LEVEL, data.roleLevel);
        QdSdkManager.getInstance().rolestatis(activity, bundle, data.roleLevel);
        // Every upload sends the role to the channel, but only ENTER_SERVER also reports to the
        // helpdesk. The first such upload creates the helpdesk client.
        if (data.type == GAME_ACTION.ENTER_SERVER) {
            alvelia().onEnterServer(data.userId, data.roleId, data.roleName, data.roleLevel, data.serverId, "", AppId);
        }
    }

    @Override
    public void sendStatistics(GAME_ACTION action) {
        QdLogger.i(TAG, "sendStatistics " + action);
        // Only SELECT_SERVER reaches the channel; every other action is only logged.
        if (action != GAME_ACTION.SELECT_SERVER) {
            return;
        }
        QdSdkManager.getInstance().SelecServerAction(activity, new QdLoginCallback() {
            @Override
            public void callback(int statusCode, String msg, QdLoginResult result) {
                Bundle bundle = new Bundle();
                // Status 0 gives canselect "1" and any other status gives "0". The answer goes to
                // the game's IC_SdkCallGame as action 2001, not through BeforeSdkToGame.
                bundle.putString("canselect", statusCode == 0 ? "1" : "0");
                CommCallGameManager.getInstance().getIc_sdkCallGame().SdkCallGame(2001, msg, bundle);
            }
        });
    }

    /**
     * The channel's real-name state stands in the answer's user_type.
     */
    @Override
    public void checkAntiStatus() {
        String cert = QdSdkManager.getInstance().getCmCertStatus();
        Bundle bundle = new Bundle();
        try {
            // Copies the login data sent to the game and overwrites its user_type with the current
            // real-name state, using an empty object when that data is null. If the data isn't
            // valid JSON, the error is logged and datatocp is left out, while the other keys are
            // still sent.
            JSONObject data = new JSONObject(CommonManger.jsonLoginDataToCP == null ? "{}" : CommonManger.jsonLoginDataToCP);
            data.put("user_type", cert);
            bundle.putString("datatocp", data.toString());
        } catch (Exception e) {
            QdLogger.e(TAG, "checkAntiStatus: " + e);
        }
        bundle.putString("user_type", cert);
        // Only cert "1" qualifies: "1" gives "1", while "0" or a null cert gives "0".
        bundle.putString("gift_qualification", "1".equals(cert) ? "1" : "0");
        // Answers status 0 even when the JSON step failed.
        BeforeSdkToGame.getInstance().checkAntiStatusCallBack(0, "", bundle);
    }

    @Override
    public void openRealView() {
        QdSdkManager.getInstance().requestCmCert(activity, new QdLoginCallback() {
            @Override
            public void callback(int statusCode, String msg, QdLoginResult result) {
                Bundle bundle = new Bundle();
                // Read after the real-name flow answers, so it holds the state after the player's
                // attempt.
                bundle.putString("cert_status", QdSdkManager.getInstance().getCmCertStatus());
                BeforeSdkToGame.getInstance().openRealViewCallBack(statusCode, msg, bundle);
            }
        });
    }

    private AlveliaSDK alvelia() {
        // Built once from the alvelia_* settings and the ditch id; later calls reuse the same
        // client.
        if (alveliaSDK == null) {
            alveliaSDK = new AlveliaSDK(config("alvelia_game_id"), config("alvelia_game_key"),
                    config("alvelia_platform_id"), QdPlatInfo.getInstance(activity).getDitchId(), new AlveliaSDKCallback() {
                @Override
                public void checkMessageAmountResult(Bundle bundle) {
                    answerAlvelia("checkMessageAmountResult", bundle);
                }

                @Override
                public void checkSvipStatusResult(Bundle bundle) {
                    answerAlvelia("checkSvipStatusResult", bundle);
                }

                @Override
                public void checkAlveliaStatusResult(Bundle bundle) {
                    answerAlvelia("checkAlveliaStatusResult", bundle);
                }
            }, activity);
        }
        return alveliaSDK;
    }

    private void answerAlvelia(String type, Bundle bundle) {
        bundle.putString("callback_type", type);
        // Helpdesk code 1 means success and becomes status 0. Any other code, including a missing
        // one, which Bundle.getInt reads as 0, becomes 1. callback_type tells the game which of
        // the three checks answered.
        BeforeSdkToGame.getInstance().openAlveliaCallBack(bundle.getInt("code") == 1 ? 0 : 1, bundle.getString("msg"), bundle);
    }

    @Override
    public void openAlvelia(Map<String, Object> extra) {
        // Missing keys come out as the text "null". Name, level and vip are used only by the two
        // page actions.
        String action = String.valueOf(extra.get("alveliaAction"));
        String name = String.valueOf(extra.get("username"));
        String level = String.valueOf(extra.get("userlevel"));
        String vip = String.valueOf(extra.get("vip"));
        if ("checkMessageAmount".equals(action)) {
            alvelia().checkMessageAmount();
        } else if ("checkSvipStatus".equals(action)) {
            alvelia().checkSvipStatus();
        } else if ("checkAlveliaStatus".equals(action)) {
            alvelia().checkAlveliaStatus();
        } else if ("showQuesPage".equals(action)) {
            alvelia().callQuesPage(name, level, vip);
        } else if ("showSVIPPage".equals(action)) {
            alvelia().callSVIPPage(name, level, vip);
        } else {
            // An unknown action is only logged and the game gets no callback.
            QdLogger.e(TAG, "openAlvelia: unknown alveliaAction " + action);
        }
    }

    /**
     * Only pause, resume and destroy are forwarded to the channel; the other lifecycle hooks keep
     * ComSDKAbstract's empty bodies.
     */
    @Override
    public void onPause() {
        QdSdkManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        QdSdkManager.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        QdSdkManager.getInstance().Ondestroy();
    }
}
