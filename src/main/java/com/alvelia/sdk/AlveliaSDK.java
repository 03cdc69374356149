/*
 * Wraps the helpdesk features behind one object that a game creates once and keeps. The
 * constructor sets up logging, builds the shared Info from the ids and context, and asks
 * ChatDialog for the service number. Every later call reads that same Info. Page calls turn Info
 * into a URL through UrlEnvSet and open it in Webview. Status checks hand Info and the stored
 * callback to CheckStatus, and their results come back through that callback. onEnterServer fills
 * Info with the player's role and runs two checks, and onLogout blanks those fields again.
 */
package com.alvelia.sdk;

import android.content.Context;

import com.alvelia.sdk.utils.MakeLog;

public class AlveliaSDK {
    private static String TAG = AlveliaSDK.class.getName();
    Info m_info;
    AlveliaSDKCallback m_callback;

    public AlveliaSDK(String gameId, String gameKey, String platformId, String ditchId, AlveliaSDKCallback callback, Context context) {
        MakeLog.initMakeLog("alvelia.log", context);
        MakeLog.i(TAG, "call AlveliaSDK with gameId:" + gameId + " platformId:" + platformId + " ditchId:" + ditchId);
        m_callback = callback;
        m_info = new Info(gameId, gameKey, platformId, ditchId, context);
        ChatDialog.getServiceNumber(m_info);
    }

    public void callChatPage() {
        MakeLog.i(TAG, "call callChatPage");
        String urlStr = UrlEnvSet.genChatPageURL(m_info);
        // Both flags are false: this is not the question page, and the back and forward buttons
        // stay greyed out.
        Webview.start(m_info, urlStr, false, false);
    }

    public void callIMQQService(boolean isVip) {
        MakeLog.i(TAG, "call callIMQQService");
        ChatDialog.start(m_info.m_context, isVip);
    }

    public void callQuesPage(String roleName, String roleLevel, String vipLevel) {
        MakeLog.i(TAG, "call callQuesPage roleName:" + roleName + " roleLevel:" + roleLevel + " vipLevel:" + vipLevel);
        String urlStr = UrlEnvSet.genQuesPageURL(m_info);
        // The question page opens with back and forward navigation enabled.
        Webview.start(m_info, urlStr, true, true);
    }

    public void callSVIPPage(String roleName, String roleLevel, String vipLevel) {
        MakeLog.i(TAG, "call callSVIPPage roleName:" + roleName + " roleLevel:" + roleLevel + " vipLevel:" + vipLevel);
        String urlStr = UrlEnvSet.genSVIPPageURL(m_info);
        Webview.start(m_info, urlStr, false, false);
    }

    public void checkMessageAmount(){
        MakeLog.i(TAG, "call checkMessageAmount");
        CheckStatus.checkMessageAmount(m_info, m_callback);
    }

    public void checkSvipStatus(){
        MakeLog.i(TAG, "call checkSvipStatus");
        CheckStatus.checkSvipStatus(m_info, m_callback);
    }

    public void checkAlveliaStatus(){
        MakeLog.i(TAG, "call checkAlveliaStatus");
        CheckStatus.checkAlveliaStatus(m_info, m_callback);
    }

    public String getSvnVersion(){
        MakeLog.i(TAG, "call getSvnVersion");
        return m_info.m_sdkVersion;
    }

    public void onEnterServer(String userId, String roleId, String roleName, String roleLevel, String serverId, String vipLevel, String cpId) {
        MakeLog.i(TAG, "call onEnterServer uid:" + userId + " roleId:" + roleId + " roleName:" + roleName + " roleLevel:"
                + roleLevel + " serverId:" + serverId + " vipLevel:" + vipLevel + " cpId:" + cpId);
        // updateInfo takes serverId first, so the arguments are reordered here; the two checks
        // then run against the updated role.
        m_info.updateInfo(serverId, roleId, roleName, roleLevel, userId, vipLevel, cpId);
        checkMessageAmount();
        checkSvipStatus();
    }

    public void onLogout() {
        MakeLog.i(TAG, "call onLogout");
        // Seven empty strings clear the same fields that onEnterServer sets.
        m_info.updateInfo("", "", "", "", "",  "", "");
    }
}
