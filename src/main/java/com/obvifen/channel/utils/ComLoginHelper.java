/*
 * Decides whether to show the agreement page in a ProtocolDialog or to let the caller go on at
 * once, based on a boolean kept in SharedPreferences. showProtocolDialog stores the game and ditch
 * IDs on this object before it builds the page URL from them. The dialog later reads those IDs
 * back through getInstance() to spot a failed primary page and load the backup instead. Agreeing
 * in the dialog writes false to the preference, and from then on both show methods call onConfirm
 * without showing a dialog. An exception inside either show method also ends in onConfirm.
 */
package com.obvifen.channel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

public class ComLoginHelper {
    private static ComLoginHelper instance;

    private String gameID = "";
    private String ditchID = "";

    public final String ProtocolUrl = "https://sdk.vendor.example/api/protocol/index.html?";
    public final String ProtocolUrl_backup = "https://cdn.vendor.example/api/protocol/index.html?";


    /**
     * Creates one shared instance on first use. ProtocolDialog rebuilds its URLs through this
     * accessor, so IDs set on an object made with the public constructor are never seen by it.
     */
    public static ComLoginHelper getInstance(){
        if(instance == null){
            instance = new ComLoginHelper();
        }
        return instance;
    }

    public ComLoginHelper(){
    }

    public void showProtocolDialog(final Activity context,final String gameID,final String ditchID,final ProtocolDialog.IProtocolDialogCallback callback){
        try {
            this.gameID = gameID;
            this.ditchID = ditchID;
            Log.d("ComLoginHelper","gameID="+gameID + " ditchID="+ditchID);
            // True, which is also the value before any agreement, means the page still has to be
            // shown.
            if (getIsConfirmProtocol(context)) {
                ProtocolDialog mProtocolDialog = new ProtocolDialog(context, isLandScape(context));
                mProtocolDialog.loadProtocolUrl(getProtocolUrl(context));
                mProtocolDialog.setIProtocolDialogCallback(callback);
                mProtocolDialog.show();
            } else {
                Log.d("ComLoginHelper","已经同意隐私协议");
                callback.onConfirm();
            }
        }
        catch (Exception e){
            Log.e("ComLoginHelper",e.getMessage(),e);
            callback.onConfirm();
        }
    }

    /**
     * Leaves the stored IDs as they are, so the dialog's switch to the backup only fires if this
     * URL equals the primary URL built from IDs set earlier.
     */
    public void showProtocolDialog4CustomUrl(final Activity context,final String url,final ProtocolDialog.IProtocolDialogCallback callback){
        try{
            Log.d("ComLoginHelper","customUrl="+url);
            if(TextUtils.isEmpty(url)){
                Log.d("ComLoginHelper","customUrl is empty");
                // With no page to show, the caller's flow continues as if the user had agreed.
                callback.onConfirm();
                return;
            }
            if (getIsConfirmProtocol(context)) {
                ProtocolDialog mProtocolDialog = new ProtocolDialog(context, isLandScape(context));
                mProtocolDialog.loadProtocolUrl(url);
                mProtocolDialog.setIProtocolDialogCallback(callback);
                mProtocolDialog.show();
            } else {
                Log.d("ComLoginHelper","已经同意隐私协议");
                callback.onConfirm();
            }
        }
        catch (Exception e){
            Log.e("ComLoginHelper",e.getMessage(),e);
            callback.onConfirm();
        }
    }

    public String getProtocolUrl(Activity context){
        return getUrl(context,ProtocolUrl);
    }

    public String getProtocolBackupUrl(Activity context){
        return getUrl(context,ProtocolUrl_backup);
    }

    /**
     * Appends the IDs as given. For example, gameID 12 and ditchID 7 give the base followed by
     * game_id=12&ditch_id=7. Both bases already end in ?, so the result is a complete query.
     */
    private String getUrl(Activity context,String url){
        String gameUrl = "game_id="+ gameID;
        String ditchUrl = "&ditch_id=" + ditchID;
        return url + gameUrl + ditchUrl;
    }

    private boolean isLandScape(Activity context){
        try {
            // Any other requested orientation, including portrait or unspecified, counts as
            // portrait. If an exception is thrown, landscape is assumed.
            int orientation = context.getRequestedOrientation();
            return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        catch (Exception e){
            Log.e("ComLoginHelper",e.getMessage(),e);
            return true;
        }

    }

    public Boolean getIsConfirmProtocol(Context context){
        SharedPreferences preferences = context.getSharedPreferences("QdCommonSdk", Context.MODE_PRIVATE);
        // A missing key reads as true, so the dialog shows until someone agrees.
        Boolean state = preferences.getBoolean("qd_common_protocol_state",true);
        return state;
    }

    public void setIsConfirmProtocol(Context context, boolean state){
        SharedPreferences preferences = context.getSharedPreferences("QdCommonSdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("qd_common_protocol_state",state);
        // apply() writes to disk in the background, but the value read by getIsConfirmProtocol
        // changes at once.
        editor.apply();
    }
}
