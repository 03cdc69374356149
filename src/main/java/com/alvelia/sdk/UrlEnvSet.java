/*
 * Holds the service endpoint URLs and builds signed GET URLs for the help web pages from an Info.
 * Each builder puts a fixed set of Info fields into a map and adds an MD5 "sign" over a subset of
 * them in a fixed order. It then appends the URL-encoded query string from genUrlString. The
 * URL_CHECK_* and service-number endpoints are used directly by the POST requests elsewhere.
 */
package com.alvelia.sdk;

import com.alvelia.sdk.utils.HashTool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class UrlEnvSet {
	private static String URL_QUESTION_PAGE = "http://helpdesk.example/api/index_v2.0.php";
	private static String URL_SVIP_PAGE = "http://helpdesk.example/api/svip_v2.0.php";
	
	static String URL_GET_SER_NUMBER = "http://helpdesk.example/api/get_qq_v2.0.php";
	static String URL_CHECK_SWITCH = "http://helpdesk.example/api/check_status_v2.0.php";
	static String URL_CHECK_MESSAGE = "http://helpdesk.example/api/check_message_v2.0.php";
	static String URL_CHECK_SVIP = "http://helpdesk.example/api/check_svip_v2.0.php";
	
	/**
	 * 生成客服聊天网址
	 * 
	 * @param info
	 * @return url_参数
	 */
	static String genChatPageURL(Info info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		params.put("sdk_version", info.m_sdkVersion);
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_gameKey));
		
		// Same endpoint and parameters as the service-number POST, sent here as a query string
		// instead.
		return URL_GET_SER_NUMBER + "?" + genUrlString(params);
	}
	
	/**
	 * 生成问题反馈对话界面网址
	 * 
	 * @param info
	 * @return url_参数
	 */
	static String genQuesPageURL(Info info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		params.put("user_number", info.m_uid);
		params.put("role_id", info.m_roleId);
		params.put("sdk_version", info.m_sdkVersion);
		params.put("cp_id", info.m_cpId); 

		params.put("mobile_model", info.m_device);
		params.put("system_version", info.m_systemVersion);

		params.put("user_level", info.m_roleLevel);
		params.put("u_name", info.m_roleName); 
		params.put("vip_level", info.m_vipLevel); 
		params.put("mac", info.m_mac);
		params.put("imei", info.m_imei);

		// Only the ids, role, uid and key are signed; the device and profile fields ride along
		// unsigned.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_roleId + info.m_uid + info.m_gameKey));
		
		return URL_QUESTION_PAGE + "?" + genUrlString(params);
	}
	
	/**
	 * 生成SVIP网址
	 * 
	 * @param info
	 * @return url_参数
	 */
	static String genSVIPPageURL(Info info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		params.put("server_id", info.m_serverId);
		params.put("role_id", info.m_roleId);
		params.put("user_number", info.m_uid);

		// Signed over game, platform, ditch, server, role, uid and key, which includes ditch id,
		// unlike the SVIP status request.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_serverId + info.m_roleId + info.m_uid + info.m_gameKey)); 
		
		return URL_SVIP_PAGE + "?" + genUrlString(params);
	}

	/**
	 * Skips entries with a null key or value, and follows HashMap iteration order rather than
	 * insertion order. URLEncoder turns spaces into '+', so {"a":"x y"} gives "a=x+y".
	 */
	private static String genUrlString(Map<String, String> params) {
	    StringBuffer param = new StringBuffer();
	    try {
    		for (Map.Entry<String, String> entry : params.entrySet()) {
    			if (entry.getValue() == null || entry.getKey() == null)
    				continue;
    			
    			param.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(
    					URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
    		}
    		
    		// Drops the trailing '&'; an empty map yields "".
    		if (param.length() > 0)
    			param = param.deleteCharAt(param.length() - 1);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return param.toString();
	}
}
