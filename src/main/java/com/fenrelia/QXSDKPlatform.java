/*
 * Connects the game's platform calls to the QCentroSDK common SDK and to the JShare-based JGShare
 * helper, and forwards Activity lifecycle events to QCentroSDK. onCreate runs callInit, which
 * shows the protocol dialog and starts the SDK; the game's own initSDK call sets a second flag,
 * and event 141 is raised once both have happened. SDK results arrive in the one callback object,
 * which stores login credentials in fields and reports outcomes to the game through
 * KYPlatform.callback with numeric event codes. getValue reads those stored fields back, while
 * showPayPage and sendData build PayData and UserData from the game's string arrays and from
 * inherited role fields. Many SDK calls are posted to the main thread through Utils.runOnMain or
 * runOnUiThread.
 */
package com.fenrelia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;

import com.fenrelia.share.JGShare;
import com.obvifen.channel.utils.ComLoginHelper;
import com.obvifen.channel.utils.ProtocolDialog;
import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.PayData;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.UserData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class QXSDKPlatform extends BasePlatform {

    private static final String TAG = null;

    /**
     * Set by callInit right after bzSdkInit returns, not by the SDK's init-success callback (code
     * 100), and it is never reset to false.
     */
    private Boolean _initComplete = false; //是否完成初始化CP接口
    /**
     * Set by callback code 101 and cleared at the start of callInit; initSDK reads it to decide
     * whether to post a retry of callInit.
     */
    private Boolean _initFailed = false; //是否初始化失败
    /**
     * Set once the game itself calls initSDK. Event 141 is raised only when both this flag and
     * _initComplete are true.
     */
    private Boolean _needInited = false; //游戏是否已经初始
    /**
     * The app id is read from QdPlatInfo in bzSdkInit before the dialog is shown, and it becomes
     * game_id in the login string and in getValue; the app key is read only when the user confirms
     * the dialog.
     */
    String CommonSDK_AppID = "";
    String CommonSDK_AppKey = "";

    /**
     * The login fields stay empty until callback code 115 fills them from the bundle. A key
     * missing from that bundle leaves null here, because Bundle.getString returns null for absent
     * keys.
     */
    private String sdkUid = "";  //用户id
    private String sdkUname = "";//CommonSdk sdk_uid
    private String sdk_time = "";
    private String sdk_token = "";
    /**
     * Default channel id, kept until a successful login overwrites it with the bundle's ditchid
     * value.
     */
    private String sdk_channelId = "10638";
    private String commonGameID = "";   //通讯码
    private String plat_user_name = ""; //平台用户名

    /**
     * Updated only by sendData's setPlayerInfo action, and only when list[13] is not "0".
     */
    private String nowDiamond = "0";    //当前钻石数
    private String AllChongZhi = "0";  //用户总充值额度
    private String AllXiaoFei = "0"; // 用户总消耗额度
    // SDK接口回调
    ICommonCallback callback = new ICommonCallback() {
        // Single entry point for SDK results. The code picks the case, bundle carries the data,
        // and any code not listed falls to default and is dropped without an event.
        @Override
        public void commonCallFunc(int code, int status, String msg, Bundle bundle) {
            print("common Call Func");

            switch (code) {
                case 100:   //初始化成功
                    print("sdk do init success");
                    // Only records a statistic here; event 141 for the game comes from
                    // chkComplete, not from this case.
                    QCentroSDK.getInstance().sendStatistics(GAME_ACTION.LOAD_RESOURCE);         // 进入加载页面
                    break;
                case 101:    //初始化失败
                    // Raising the flag makes the game's next initSDK call post a retry through
                    // callInit.
                    _initFailed = true;
                    print("sdk do init fail");
                    KYPlatform.callback(142, "");

                    break;
                case 115: /* [登录成功] */
                    print("sdk do login success");
                    // This case reads bundle without a null check, so the SDK must supply one on
                    // login success.
                    sdkUid = bundle.getString("uid");
                    sdkUname = bundle.getString("sdk_uid");
                    sdk_token = bundle.getString("comsdk_token");
                    sdk_time = bundle.getString("comsdk_time");
                    sdk_channelId = bundle.getString("ditchid");
                    commonGameID = bundle.getString("commonGameID");
                    plat_user_name = bundle.getString("plat_user_name");

                    System.out.println("#login success.plat_user_name：" + plat_user_name);

                    // String.format fills its nine placeholders in argument order, so sh_ver is
                    // the literal "0", ky_id is getFenreliaId() and ky_code is getImei();
                    // arguments after the ninth are not placed in the string. For example, app id
                    // A and uid U give "game_id=A&uid=U&...".
                    String param = String.format(
                            "game_id=%s&uid=%s&comsdk_token=%s&comsdk_time=%s&sdk_id=%s&gcid=%s&sh_ver=%s&ky_id=%s&ky_code=%s",
                            CommonSDK_AppID,
                            sdkUid,
                            sdk_token,
                            sdk_time,
                            getSDKId(),
                            sdk_channelId,
                            "0",
                            getFenreliaId(),
                            getImei(),
                            getDeviceName(),
                            getMACAddress()
                    );
                    print("###login:" + param);
                    // Event 143 hands the game the whole query string, so the game side can check
                    // the login with these values.
                    KYPlatform.callback(143, param);
                    QCentroSDK.getInstance().sendStatistics(GAME_ACTION.LOGIN_GAME);

                    // After login, the pay-limit request and two openAlvelia queries are posted to
                    // the main thread; their replies come back through this callback as codes 4000
                    // and 1200.
                    Utils.runOnMain(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            // 打开支付额度限制接口
                            QCentroSDK.getInstance().openPayLimit();

                            // 查询消息是否开启
                            Map msgInfo = new HashMap();
                            // Answered by a checkMessageAmountResult reply under code 1200, which
                            // is passed on as event 185.
                            msgInfo.put("alveliaAction","checkMessageAmount");
                            QCentroSDK.getInstance().openAlvelia(msgInfo);

                            // 消息是否可以发送 和 悬浮球是否开启
                            msgInfo = new HashMap();
                            // Answered by "checkAlveliaStatusResult", which is passed on as event
                            // 188.
                            msgInfo.put("alveliaAction","checkAlveliaStatus");
                            QCentroSDK.getInstance().openAlvelia(msgInfo);

                            // Returning false from a Handler.Callback lets the Handler's own
                            // handleMessage run as well.
                            return false;
                        }
                    });
                    break;
                case 111: /* [登录失败] */
                    print("sdk do login fail");
                    // Login failure and cancel reach the game as separate events, 144 and 145, so
                    // it can tell the two apart.
                    KYPlatform.callback(144, "");
                    break;
                case 113: /* [登录取消] */
                    KYPlatform.callback(145, "");
                    print("sdk do login cancel");
                    break;
                case 120: /* [登出账号成功] */
                    // The event is raised before the main-thread post is queued.
                    KYPlatform.callback(149, "");
                    print("sdk do logout success");
                    Utils.runOnMain(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            return false;
                                        }
                                    }
                    );
                    break;
                case 121: /* [登出账号失败] */
                    KYPlatform.callback(150, "");
                    print("sdk do logout fail");
                    break;
                // SDK exit codes 143, 144 and 142 map to game events 157, 155 and 156; SDK code
                // numbers and game event numbers belong to different ranges, so SDK code 143 here
                // has nothing to do with game event 143 raised on login.
                case 143: /* [退出游戏 - 点击取消按钮] */
                    KYPlatform.callback(157, "");
                    print("sdk do game exit cancel");
                    break;
                case 144: /* [退出游戏 - 点击确认按钮] */
                    KYPlatform.callback(155, "");
                    print("sdk do game exit confirm");
                    break;
                case 142: /* [退出游戏] */
                    KYPlatform.callback(156, "");
                    print("sdk do game exit");
                    break;
                // Replies to openAlvelia requests. A reply is passed on only when code is 1, and a
                // null bundle is ignored.
                case 1200:
                    if (bundle != null) { /*检查消息是否开启*/
                            // Calling equals on the literal means a missing callback_type (null)
                            // matches no branch instead of throwing.
                            if (("checkAlveliaStatusResult").equals(bundle.getString("callback_type"))) {
                                if (bundle.getInt("code") == 1) {
                                    // When code is 1, the data bundle is assumed present. getInt
                                    // returns 0 for a missing key, so event 188 carries "0" or
                                    // "1", or another integer if the SDK sends one, formatted with
                                    // %d.
                                    int isHasShow = bundle.getBundle("data").getInt("show_sup_system");
                                    String hasShow = "";
                                    if(isHasShow == 1) { // 消息发送已开启
                                            hasShow = "true";
                                    }else { // 消息发送未开启
                                            hasShow = "false";
                                    }
                                    KYPlatform.callback(188,
                                                        String.format("%d",bundle.getBundle("data").getInt("show_sup_system"))
                                                        );
                                }

                            } else if (("checkSvipStatusResult").equals(bundle.getString("callback_type"))) {
                                if (bundle.getInt("code") == 1) {
                                        int isHasShow = bundle.getBundle("data").getInt("show_svip");
                                        String svipOn = "";
                                        if (isHasShow == 1) { // SVIP已开启
                                                svipOn = "true";
                                        }else { // SVIP未开启
                                                svipOn = "false";
                                        }

                                        int authStatus = bundle.getBundle("data").getInt("is_auth");
                                        String isAuth = "";
                                        if (authStatus == 1) {      //进行了实名认证。
                                                isAuth = "true";
                                        }else {     //没有进行实名认证。
                                                isAuth = "false";
                                        }
                                }
                            } else if (("checkMessageAmountResult").equals(bundle.getString("callback_type"))) {
                                //检查此用户是否可以发送消息。
                                if (bundle.getInt("code") == 1) {
                                        // Event 185 carries show_point as a decimal string, for
                                        // example "1".
                                        int showPoint = bundle.getBundle("data").getInt("show_point");
                                        int nextTime = bundle.getBundle("data").getInt("next_time");
                                        int timeInterval = bundle.getBundle("data").getInt("time_interval");

                                        KYPlatform.callback(185,
                                                            String.format("%d",bundle.getBundle("data").getInt("show_point"))
                                                            );
                                }
                            }
                    }
                    break;
                case 2001:
                        // A null bundle is only logged; no event reaches the game in that case.
                        if (bundle == null) {
                                Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                        }else {
                                String canselect = bundle.getString("canselect");
                                print("Do_Can_Select_Server" + canselect);
                                // chkServerlist raises the same event 186, but with a fixed "1" in
                                // place of the SDK's canselect value.
                                KYPlatform.callback(186, canselect);
                                print("###canselect:" + canselect);
                        }
                        break;
                case 4000:       /*支付额度*/
                {
                        print("Do_Return_Pay_Limit..");
                        // A reply is passed on only when the bundle is non-null and contains
                        // pay_msg; otherwise no event 189 is raised.
                        if (bundle != null) { /*支付额度*/
                                print("Do_Return_Pay_Limit...");
                                if (bundle.containsKey("pay_msg")) {
                                    String pay_msg = bundle.getString("pay_msg");
                                    String type = bundle.getString("type");
                                    if (null != type) {
                                            if (type.equals("1")) {
                                            } else if (type.equals("2")) {

                                            }
                                    }
                                    // Fields are joined with the "#@$" separator. For example,
                                    // type "1" and message "limit" become "1#@$limit", and a
                                    // missing type becomes "null#@$limit".
                                    KYPlatform.callback(189, type + "#@$" + pay_msg);
                                }
                        }
                }
                    break;
                case 5001:    /*防沉迷信息*/
                {
                        print("sdk do Return Anti Sign");
                        // Expects a non-null bundle whose datatocp value is a JSON string
                        // containing user_type.
                        if (bundle.containsKey("datatocp")) {
                                try {
                                    String dataToCp = (String) bundle.get("datatocp");
                                    // A malformed string or a missing user_type throws
                                    // JSONException, which is printed and raises no event.
                                    JSONObject obj = new JSONObject(dataToCp);
                                    String user_type = obj.get("user_type").toString();
                                    // A missing gift_qualification becomes null and is sent as
                                    // "null". For example, user_type " 2 " and gift_qualification
                                    // "1" give "2#@$1" after the trim.
                                    String gift_qualification = (String) bundle.get("gift_qualification");
                                    user_type = user_type.trim();
                                    // Sent as "user_type#@$gift_qualification".
                                    KYPlatform.callback(187, user_type + "#@$" + gift_qualification);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }

                }
                    break;

                default:
                    break;

            }

        }


    };

    /**
     * 共享sdk初始化：先弹出用户协议，确认后初始化SDK
     */
    private void bzSdkInit() {

        //弹出用户协议
        CommonSDK_AppID = QdPlatInfo.getCommAppid(this._app);
        // Cancelling the dialog calls exit(null), which ends the process; the SDK is started only
        // from onConfirm, with this object's callback as the receiver of its results.
        ComLoginHelper.getInstance().showProtocolDialog(this._app, CommonSDK_AppID, "", new ProtocolDialog.IProtocolDialogCallback() {
            @Override
            public void onCancel() {
                exit(null);
            }

            @Override
            public void onConfirm() {
                // The key is read only on confirm, so before that CommonSDK_AppKey stays empty.
                CommonSDK_AppKey = QdPlatInfo.getCommAppkey(_app);

                //游戏初始化sdk接口
                QCentroSDK.getInstance().initSDK(_app, CommonSDK_AppID, CommonSDK_AppKey, callback);

            }
        });


    }

    /**
     * 检查完成接口
     */
    private void chkComplete() {
        print("#chkComplete" + _initComplete.toString() + "," + _needInited.toString());
        // Both flags must be true. Whichever of callInit and initSDK runs second raises event 141,
        // and each later call of either method raises it again.
        if (_initComplete && _needInited) {
            print("###初始化成功");
            KYPlatform.callback(141, "");
        }
    }

    private void callInit() {
        // Clearing the flag first means a new failure (code 101) during this attempt sets it
        // again.
        _initFailed = false;
        bzSdkInit();
        _initComplete = true;
        chkComplete();
    }

    /**
     * ********************* 在这以下修改 平台要实现的方法 *************************
     */
    @Override
    public String initSDK(String[] params) {
        // The flag is set before chkComplete, so if onCreate has already run callInit, event 141
        // is raised here at once.
        _needInited = true;
        chkComplete();
        // 之前初始化失败时重新初始化
        if (_initFailed) {
            // The retry is posted to the main thread because bzSdkInit shows a dialog.
            Utils.runOnMain(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    callInit();
                                    return false;
                                }
                            }
            );
        }
        return super.initSDK(params);
    }

    @Override
    public void exit(String[] params) {
        print("#exit");
        // params is not read, which lets the dialog's cancel handler pass null. The SDK is told
        // first, then the Activity is finished and the process is ended with System.exit(0).
        QCentroSDK.getInstance().exitGame();
        _app.finish();
        System.exit(0);
    }

    /**
     * This wrapper and the JGShare wrappers below pass params straight through and return an empty
     * string; nothing JGShare returns reaches the caller.
     */
    @Override
    public String getPlatformList(String[] params) {
        JGShare.getPlatformList(params);
        return "";
    }

    @Override
    public Boolean isDebug() {
        // The hard-coded values below are fixed for this platform: getSDKId's 0 appears as sdk_id
        // in the login string and in getValue.
        return true;

    }

    @Override
    public int getSDKId() {
        return 0;
    }

    @Override
    public String getSdkSuffix(String[] params) {
        return "qx";
    }

    @Override
    public String authorize(String[] params) {
        JGShare.authorize(params);
        return "";
    }

    @Override
    public String isAuthorize(String[] params) {
        JGShare.isAuthorize(params);
        return "";
    }

    @Override
    public String removeAuthorize(String[] params) {
        JGShare.removeAuthorize(params);
        return "";
    }

    @Override
    public String getUserInfo(String[] params) {
        JGShare.getUserInfo(params);
        return "";
    }

    @Override
    public String isSupportAuthorize(String[] params) {
        JGShare.isSupportAuthorize(params);
        return "";
    }

    @Override
    public String isClientValid(String[] params) {
        JGShare.isClientValid(params);
        return "";
    }

    @Override
    public String share(String[] params) {
        JGShare.share(params);
        return "";
    }

    // 申请权限返回的结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The base class handles the result first, then the SDK gets the same arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QCentroSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // callInit runs before JShare is set up. JShareInterface.setDebugMode is called before
        // init, which is given a null config, and JGShare then gets the Activity it needs for
        // share calls.
        super.onCreate(savedInstanceState);

        //初始化
        callInit();
        JShareInterface.setDebugMode(true);
        JShareInterface.init(_app, null);

        JGShare.setActivity(_app);

        print("###JShare:" + JShareInterface.getPlatformList());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle override below calls the base class first and then forwards the same
        // event to QCentroSDK.
        QCentroSDK.getInstance().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        QCentroSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        QCentroSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        QCentroSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // The SDK is told about the destroy before System.exit(0) ends the process, so nothing
        // after this line runs.
        super.onDestroy();
        QCentroSDK.getInstance().onDestroy();
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                return false;
                            }
                        }
        );
        System.exit(0);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        QCentroSDK.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QCentroSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public String isSupport(String[] params) {
        // The base answer takes priority. Only when it is null or empty, and params[1] parses to
        // 82, is "82" echoed back; for example ["q","5"] keeps the base result. A non-numeric
        // params[1] throws NumberFormatException.
        String rt = super.isSupport(params);
        if (null == rt || rt.length() == 0) {
            if (params.length > 1) {
                switch (Integer.parseInt(params[1])) {
                    case 82:
                        rt = params[1];
                        break;
                    default:
                        break;
                }
            }
        }
        return rt;
    }

    @Override
    public String getValue(String[] params) {
        String rt = "";
        // params[1] is the key; fewer than two entries return "".
        if (params.length < 2) return rt;

        String key = params[1];
        // The first matching key wins and unknown keys fall through to super.getValue. For
        // example, ["get","gcid"] returns "10638" before login and the SDK's ditchid after it; a
        // field left null by login returns null.
        rt = key.equals("game_id") ? CommonSDK_AppID
                : key.equals("uid") ? sdkUid
                : key.equals("comsdk_name") ? sdkUname
                : key.equals("comsdk_token") ? sdk_token
                : key.equals("comsdk_time") ? sdk_time
                : key.equals("comsdk_version") ? CommonSdkFactory.getCommonSdkVersion()
                : key.equals("sdk_id") ? String.valueOf(getSDKId())
                : key.equals("gcid") ? sdk_channelId
                : key.equals("sh_ver") ? getVersionName()
                : key.equals("ky_id") ? String.valueOf(getFenreliaId())
                : key.equals("ky_code") ? getImei()
                : key.equals("commonGameID") ? commonGameID
                : key.equals("plat_user_name") ? plat_user_name
                : super.getValue(params);

        return rt;
    }

    @Override
    public String showLogin(String[] params) {
        print("showLogin_out");
        // loginSDK is posted to the main thread and the base result is returned at once; the
        // outcome arrives later in the callback as code 115, 111 or 113.
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                print("showLogin_in");
                                QCentroSDK.getInstance().loginSDK();
                                return false;
                            }
                        }
        );

        return super.showLogin(params);


    }

    @Override
    public String enterUserCenter(String[] params) {
        // The user-center entry point reuses the login flow, and hasUserCenter reports "false".
        return showLogin(params);
    }

    @Override
    public String hasUserCenter(String[] params) {
        return "false";
    }

    @Override
    public void pressback(String[] params) {
        // exitSDK is posted to the main thread; nothing is returned to the caller.
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                QCentroSDK.getInstance().exitSDK();
                                return false;

                            }
                        }
        );
    }

    @Override
    public String loginOut(String[] params) {
        print("###loginOut");
        // logoutSDK is posted to the main thread and the base result is returned without waiting
        // for the logout to finish.
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                QCentroSDK.getInstance().logoutSDK();
                                return false;
                            }
                        }
        );
        return super.loginOut(params);
    }

    @Override
    public String hasLoginOut(String[] params) {
        return "true";
    }

    @Override
    public String chkServerlist(String[] params) {
        print("###chkServerlist");
        // Event 186 with "1" is raised at once, without asking the SDK.
        KYPlatform.callback(186, "1");
        return "";
    }

    @Override
    public String chkANTI(String[] params) {
        // The anti-addiction check is posted to the main thread and "" is returned at once.
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                QCentroSDK.getInstance().checkAntiStatus();
                                return false;
                            }
                        }
        );
        return "";
    }

    @Override
    public String showRrevent(String[] params) {
        // 实名制界面
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Opens the SDK's real-name view on the main thread.
                                QCentroSDK.getInstance().openRealView();
                                return false;
                            }
                        }
        );
        return "";
    }

    @Override
    public String showPayPage(final String[] datas) {
        // Runs later on the UI thread, so showPayPage returns the base result before payment
        // starts. datas needs at least 18 entries, and entries 7 and 9 must be integers, or the
        // Runnable throws on the UI thread.
        _app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String cpOrderID = datas[10];        // 订单id
                String roleId = datas[2];           // 角色id
                String nick = datas[4];             //  游戏用户昵称
                String zoneid = datas[1];           // 区域ID
                String payCurrency = datas[8];      // 货币名称（元宝）
                // payRate becomes the item count. For example, datas[9] "60" and datas[8] "钻石"
                // give amount 60 and productName "60钻石".
                int payRate = Integer.parseInt(datas[9]);               // 支付比率
                int amount = payRate;
                String productName = payRate + payCurrency;         // 产品名称
                String desc = datas[16];            // 商品描述
                String extra = datas[17];           // 扩展字段
                // 设置公共参数（必填）
                PayData data = new PayData();

                // For example, datas[7] "6" with datas[9] "60" sends price 6 and amount 60, the
                // pairing the next comment asks for.
                data.price = Integer.parseInt(datas[7]);     // 充值金额（元）（必填）
                data.amount = amount;       /**注意：充值金额要与充值数量相匹配。如：6元充值60钻石需要传6，如果不填写默认和游戏接入传过来的金额保持一致)（必填）**/
                data.roleId = String.valueOf(roleId);
                data.userId = sdkUid; // 用户ID（必填）

                data.userName = nick;//用户名(必填）

                data.serverId = String.valueOf(zoneid);
                // serverName is not declared in this class, so it comes from an inherited field,
                // like roleId, nick, level, registerTime and vipLevel used further down.
                data.serverName = serverName;

                data.moneyName = payCurrency;
                // The exchange rate is fixed at 10 whatever the game sends.
                data.exchange = 10; //注意：虚拟币兑换比例。填1时钻石数量传1的时候充值1元；
                // 填10时钻石数量传1的时候充值10元；
                // 填100时钻石数量传1时候充值100元。(必填）
                data.roleName = nick; //角色名(可空）
                data.desc = desc;

                data.order = cpOrderID;
                // Both order and extra carry datas[10], so the asynchronous notification returns
                // the game's order id.
                data.extra = cpOrderID;//该字段异步通知时会传回，用于传递自定义透传数据(必填)

                // 支付接口
                QCentroSDK.getInstance().pay(data);
            }
        });


        return super.showPayPage(datas);
    }

    @Override
    public String sendData(final String[] list) {
        // super.sendData runs first, before the posted work reads the inherited role fields;
        // list[1] names the action, and a list with one entry or fewer does nothing more.
        super.sendData(list);
        ////游戏角色数据上传
        if (list.length > 1) {
            final String callFunc = list[1];

            Utils.runOnMain(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    boolean needUpload = false; // 上传数据
                                    UserData data = new UserData();

                                    // String.valueOf turns a null field into the text "null"
                                    // rather than throwing.
                                    data.roleId = String.valueOf(roleId);
                                    data.roleName = String.valueOf(nick);
                                    data.userId = String.valueOf(sdkUid);   //玩家id
                                    data.userName = String.valueOf(sdkUname);
                                    data.serverId = String.valueOf(serverId);   //服务器id
                                    data.serverName = String.valueOf(serverName); //服务器名字
                                    data.roleLevel = String.valueOf(level); //等级
                                    data.roleCTime = String.valueOf(registerTime);
                                    print("###createRole time:" + registerTime);
                                    if (callFunc.equals("setPlayerInfo")) // 游戏信息同步
                                    {
                                        needUpload = false;
                                        // setPlayerInfo needs at least 15 entries. When list[13]
                                        // is "0", the stored totals keep their previous values;
                                        // for example list[13] "300" and list[14] "120" replace
                                        // AllChongZhi and AllXiaoFei.
                                        if (!list[13].equals("0")) {
                                            nowDiamond = list[5];           // 钻石数量
                                            AllChongZhi = list[13];         // 总充值额度
                                            AllXiaoFei = list[14];        // 总消耗额度

                                            print("###AllChongZhi:" + AllChongZhi);

                                        }


                                        Utils.runOnMain(new Handler.Callback() {
                                                            @Override
                                                            public boolean handleMessage(Message msg) {
                                                                return false;
                                                            }
                                                        }
                                        );

                                    } else if (callFunc.equals("enterGameServer"))// 进入游戏数据上报
                                    {
                                        needUpload = true;
                                        // Only the actions that set needUpload also set data.type, so
                                        // the upload always has a type.
                                        data.type = GAME_ACTION.ENTER_SERVER;
                                    } else if (callFunc.equals("createRole"))// 角色创建成功上传
                                    {
                                        data.type = GAME_ACTION.CREATE_ROLE;
                                        needUpload = true;

                                    } else if (callFunc.equals("levelChange"))// 角色等级变化发处
                                    {
                                        data.type = GAME_ACTION.ROLE_LEVEL_UP;
                                        needUpload = true;

                                    } else if (callFunc.equals("setAccessToken") || callFunc.equals("rechargeReturn")) /*设置access_token*/
                                    {

                                    } else if (callFunc.equals("xuanfu")) /*进入游戏选服接口*/
                                    {
                                        // Selecting a server only records a statistic; needUpload
                                        // stays false, so no role data is sent.
                                        QCentroSDK.getInstance().sendStatistics(GAME_ACTION.SELECT_SERVER);

                                    } else if (callFunc.equals("qqvplus")) // qq vplus
                                    {
                                        System.out.println("#调用QQ V+接口, 170");

                                    }

                                    // Only enterGameServer, createRole and levelChange set
                                    // needUpload, and each of them also sets data.type before the
                                    // upload.
                                    if (needUpload)// 需要上报角色数据
                                    {
                                        QCentroSDK.getInstance().uploadUserData(data);
                                    }
                                    return false;
                                }
                            }
            );
        }
        return "";
    }




    @Override
    public String pressSVIP(String[] params) {
        print("###pressSVIP");
        super.pressSVIP(params);

        // The SVIP page request carries the inherited vip level, nickname and level, with
        // alveliaAction choosing which page the SDK opens.
        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                Map extra = new HashMap();
                                extra.put("vip",vipLevel);
                                extra.put("username",nick);
                                extra.put("userlevel",level);
                                extra.put("alveliaAction","showSVIPPage");
                                QCentroSDK.getInstance().openAlvelia(extra);
                                return false;
                            }
                        }
        );
        
        return "";
    }

    @Override
    public String pressCustomerService(String[] params) {
        print("###pressCustomerService");
        super.pressCustomerService(params);

        Utils.runOnMain(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                String cacheDir = _app.getFilesDir().getAbsolutePath() + File.separator + "bztxLog";

                                // Same keys as pressSVIP; only alveliaAction differs, so the SDK
                                // opens its question page instead.
                                Map extra = new HashMap();
                                extra.put("vip",vipLevel);
                                extra.put("username",nick);
                                extra.put("userlevel",level);
                                extra.put("alveliaAction","showQuesPage");
                                QCentroSDK.getInstance().openAlvelia(extra);

                                return false;
                            }
                        }
        );
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the base class first and then to the SDK with the same arguments.
        QCentroSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
