/*
 * Exposes one JavaScript bridge method, in three overloads, that a WebView page calls with an
 * instruction name and an optional argument. The name is mapped through JSM to a number, and a
 * switch runs the matching Android action such as a toast, the dialer, a chat window or the
 * browser. The result is reported as "SUCCESS" or "FAIL". The context is static, so creating a new
 * instance replaces the context used by every instance.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alvelia.sdk.utils.MakeLog;

import java.util.HashMap;
import java.util.List;

public class JSLinker {
	private static String TAG = JSLinker.class.getName();

	private static Context m_context;

	/**
	 * Maps instruction names to switch cases; unknown names stay at 0 and fall to FAIL.
	 */
	private HashMap<String,Integer> JSM;
	
	public JSLinker(Context context) {
		m_context = context;
		
		JSM = new HashMap<String,Integer>();
		JSM.put("getLogFiles", 1);
		JSM.put("toastMessage", 2);
		JSM.put("makeCall", 3);
		JSM.put("startDialog", 4);
		JSM.put("mkqqDialog", 5);
		JSM.put("openBrowser", 6);
	}

	@JavascriptInterface
	public String ObvifenJSLinker() {
		// Without an instruction nothing can be dispatched, so the answer is always FAIL.
		return "FAIL";
	}

	@JavascriptInterface  
    public String ObvifenJSLinker(String instruct) {
		MakeLog.i(TAG, "call ObvifenJSLinker instruct:" + instruct);
		String retvalue = "FAIL";
		
		int index = 0;
		if (JSM.containsKey(instruct)) {
			index = JSM.get(instruct);
		}
		
		// Only getLogFiles is accepted without an argument, and it returns SUCCESS without doing
		// anything else; names that need an argument return FAIL.
		switch(index) {
		case 1:
			retvalue = "SUCCESS";
			break;
		default:
			retvalue = "FAIL";
		}

		return retvalue;
	}

	@JavascriptInterface
	public String ObvifenJSLinker(String instruct, String msg) {
		MakeLog.i(TAG, "call ObvifenJSLinker instruct:" + instruct + " msg:" + msg);
		String retvalue = "FAIL";
		
		int index = 0;
		if (JSM.containsKey(instruct)) {
			index = JSM.get(instruct);
		}
		
		// SUCCESS is returned once the action returns; an exception from startActivity propagates
		// to the bridge instead. startDialog and mkqqDialog differ only in the flag passed to
		// startQQDialog.
		switch(index) {
		case 1:
			retvalue = "SUCCESS";
			break;
		case 2:
			toastMessage(msg);
			retvalue = "SUCCESS";
			break;
		case 3:
			makeCall(msg);
			retvalue = "SUCCESS";
			break;
		case 4:
			startQQDialog(msg, false);
			retvalue = "SUCCESS";
			break;
		case 5:
			startQQDialog(msg, true);
			retvalue = "SUCCESS";
			break;
		case 6:
			openBrowser(msg);
			retvalue = "SUCCESS";
			break;
		default:
			retvalue = "FAIL";
		}

		return retvalue;
	}

	private void makeCall(String msg) {
		MakeLog.i(TAG, "H5 will makeCall");

		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		m_context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg)));
	}
	
	private void openBrowser(String msg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		// With component and selector cleared, the intent resolves only by VIEW action, URI and
		// the BROWSABLE category.
		intent.setSelector(null);
		// NEW_TASK is required when the stored context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}
	
	/**
	 * 打开QQ会话窗口
	 * 
	 * @param msg
	 * @param isMkqq
	 */
	private void startQQDialog(String msg, boolean isMkqq) {
		MakeLog.i(TAG, "H5 will start normal qq dialog");

		boolean installed = false;
		List<PackageInfo> packages = m_context.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
					installed = true;
					break;
				}
			}
		}

		// Same four-way choice as the chat screen: installed app and flag select the URL, and
		// without the app a false flag only toasts.
		if (installed) {
			if (isMkqq) {
				String url = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + msg;
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + msg;
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		} else {
			if (isMkqq) {
				String url = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + msg;
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				Toast.makeText(m_context, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void toastMessage(String msg) {
		MakeLog.i(TAG, "H5 will toast a message");

		Toast.makeText(m_context, msg, Toast.LENGTH_LONG).show();
	}
}
