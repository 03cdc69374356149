/*
 * Shows a small confirm screen that offers a customer-service chat, and opens that chat through an
 * installed messaging app or a web page. getServiceNumber fetches the service number and its type
 * on a background thread and stores them in static volatile fields. start, startQQDialog and
 * onClick read those fields later. start must run before startQQDialog, because it stores the
 * static context that startQQDialog uses, including when the call comes from onClick. Calling
 * getServiceNumber first is what replaces the built-in default number; otherwise the defaults are
 * used.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.platinfo.api.JHqdazzleActivity;
import com.alvelia.sdk.utils.HashTool;
import com.alvelia.sdk.utils.MakeLog;
import com.alvelia.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatDialog extends JHqdazzleActivity implements View.OnClickListener {
	private static String TAG = ChatDialog.class.getName();

	private static final int TOT = 3;
	private static final String AC = "get_qq";

	/**
	 * Set only by start and shared by every static path, so a later start call replaces the
	 * context used for all following chat launches.
	 */
	private static Context mContext;
	
	/**
	 * Default number, used until a successful fetch overwrites it; volatile because the worker
	 * thread writes it and the UI thread reads it.
	 */
	private static volatile String serviceNumber = "800000001";
	/**
	 * Chooses which URL form startQQDialog builds; set true when the server's "type" is nonzero.
	 */
	private static volatile boolean isMKQQ = true;
	private static String ret = null;
	private static int count = 2;
	private static int interval = 1000;
	private static Handler handler = null;
	private static Runnable runnable = null;
	private static Map<String, String> msgParams = null;
	
	//dialog components
    private Button btnConfirm, btnCancel;
    private TextView textNumber;

    public ChatDialog() {
    	super(0);
    }
    
    static void getServiceNumber(final Info info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ac", AC);
		params.put("game_id", info.m_gameId);
		params.put("platform_id", info.m_platformId);
		params.put("ditch_id", info.m_ditchId);
		params.put("sdk_version", info.m_sdkVersion);
		// The signature is the MD5 of game id, platform id, ditch id and game key joined in this
		// order; the key itself is never put in the map.
		params.put("sign", HashTool.md5(info.m_gameId + info.m_platformId + info.m_ditchId + info.m_gameKey));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When offline nothing is requested and the current number and type stay as
					// they are.
					if (!HttpReq.isNetworkConnected(info.m_context)) {
						MakeLog.w(TAG, "do getServiceNumber Request network not connected");
					} else {
						MakeLog.i(TAG, "do getServiceNumber Request");

						String postRet = HttpReq.doRequest(UrlEnvSet.URL_GET_SER_NUMBER, params);

						MakeLog.i(TAG, "do getServiceNumber Request result:" + postRet);

						JSONObject result = new JSONObject(postRet);
						int code = result.getInt("code");
						// Only code 1 changes state; any other code, or a parse exception caught
						// below, keeps the previous values. Example: {"code":1,"data":{"qq":" 123
						// ","type":0}} sets the number to "123" and the flag to false.
						if (code == 1) {
							JSONObject data = result.getJSONObject("data");
							serviceNumber = data.getString("qq").trim();
							isMKQQ = data.getInt("type") != 0;
						}
					}
				} catch (Exception e) {
					MakeLog.e(TAG, "do getServiceNumber Request error:" + e.toString());
				}
			}
		}).start();

	}
    
	static void start(Context context, boolean isCount) {
		mContext = context;

		// With isCount the confirm screen is shown first; NEW_TASK lets a non-activity context
		// start it. Otherwise the chat opens at once with the current number.
		if (isCount) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, ChatDialog.class);
			mContext.startActivity(intent);
		} else {
			startQQDialog(serviceNumber, isMKQQ);
		}
	}
	
	/**
	 * 打开QQ会话窗口
	 * 
	 * @param sern
	 * @param isMKQQ
	 */
	static void startQQDialog(String sern, boolean isMKQQ) {
		boolean installed = false;
		// Detects the app by scanning every installed package for the exact package name, stopping
		// at the first match.
		List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
					installed = true;
					break;
				}
			}
		}
		
		// Four cases: app installed with the flag true or false each open a different URL; without
		// the app a true flag falls back to a web page, and a false flag only shows a toast.
		if (installed) {
			if (isMKQQ) {
				String url = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + sern;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + sern;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		} else {
			if (isMKQQ) {
				String url = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + sern;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				Toast.makeText(mContext, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    public void onBackPressed() {
    	finish();
    }
	
	@Override
    public void onClick(View v) {
		// The confirm button and the number text both open the chat; every click, including
		// cancel, then closes the screen.
		if (v.getId() == ResUtil.getId(this, "alvelia_dialog_confirm") || v.getId() == ResUtil.getId(this, "alvelia_chat_number")) {
			startQQDialog(serviceNumber, isMKQQ);
		}
		
		onBackPressed();
	}
  
	@Override  
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MakeLog.d(TAG, "call ChatDialog onCreate");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
      
		// Layout and view ids are looked up by resource name at runtime through ResUtil.
		setContentView(ResUtil.getLayoutId(this, "alvelia_confirm_view"));
		
		btnConfirm = findViewById(ResUtil.getId(this, "alvelia_dialog_confirm"));
		btnConfirm.setOnClickListener(this);
		btnCancel = findViewById(ResUtil.getId(this, "alvelia_dialog_cancel"));
		btnCancel.setOnClickListener(this);
		
		textNumber = findViewById(ResUtil.getId(this, "alvelia_chat_number"));
		// The number is read once at creation, so a fetch that finishes later is not reflected on
		// a screen already shown.
		textNumber.setText(serviceNumber);
		textNumber.setOnClickListener(this);
	}
  
  	@Override
    public void onDestroy() {
    	super.onDestroy();
  
    	MakeLog.d(TAG, "closed");
    }
}
