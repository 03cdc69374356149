/*
 * Stores one callback per kind of SDK result so the SDK side can reach the game later without
 * holding the game's objects itself. The entry calls in BeforeGameToSdk register callbacks here as
 * the game makes them, and BeforeSdkToGame reads them back through the getters when the platform
 * reports a result. The getters never return null, so a result that arrives before or without a
 * registration is logged and dropped instead of failing. A callback must therefore be registered
 * before its matching result arrives, or that result is lost.
 */
package com.obvifen.commonsdk.CallBack;

import android.os.Bundle;

import com.obvifen.commonsdk.CallBack.ICallBack.IC_SdkCallGame;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_checkAntiStatusCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_exitSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_initCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_loginSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_logoutSDKCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_openAlveliaCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_payCallBack;
import com.obvifen.commonsdk.CallBack.ICallBack.IC_realNameCallBack;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

/**
 * Process-wide holder for the game's callbacks, reached only through getInstance(). Each slot
 * takes the first callback it is given and keeps it from then on; the pay slot takes each
 * payment's own callback.
 */
public class CommCallGameManager {

	
	private static final String TAG = CommCallGameManager.class.getName();
	/**
	 * getInstance() creates this on first use and never replaces it, so every slot below keeps its
	 * value for the life of the process.
	 */
	private static CommCallGameManager commCallGameManager;
	/**
	 * Each slot stays null until its setter receives a non-null value. All reads go through the
	 * getters, which substitute a logging placeholder while a slot is null.
	 */
	private IC_checkAntiStatusCallBack ic_checkAntiStatusCallBack;
	private IC_exitSDKCallBack ic_exitSDKCallBack;
	private IC_initCallBack ic_initCallBack;
	private IC_loginSDKCallBack ic_loginSDKCallBack;
	private IC_logoutSDKCallBack ic_logoutSDKCallBack;
	private IC_openAlveliaCallBack ic_openAlveliaCallBack;
	private IC_payCallBack ic_payCallBack;
	private IC_realNameCallBack ic_realNameCallBack;
	private IC_SdkCallGame ic_sdkCallGame;
	private ICommonCallback iCommonCallback;




	/**
	 * 获取单例对象
	 * @return
	 */
	public static CommCallGameManager getInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (commCallGameManager == null) {
			commCallGameManager = new CommCallGameManager();
		}
		return commCallGameManager;
	}

	/**
	 * If nothing was registered, this answers with a placeholder that only logs an error. The slot
	 * stays empty, so the game's callback can still be set later.
	 */
	public IC_checkAntiStatusCallBack getIc_checkAntiStatusCallBack() {
		if (ic_checkAntiStatusCallBack == null) {
			return new IC_checkAntiStatusCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_checkAntiStatusCallBack is null");
				}
			};
		}
		return ic_checkAntiStatusCallBack;
	}

	/**
	 * This follows the same fallback as the getter above: while the slot is null, a new logging
	 * placeholder is returned and nothing is stored.
	 */
	public IC_exitSDKCallBack getIc_exitSDKCallBack() {
		if (ic_exitSDKCallBack == null) {
			return new IC_exitSDKCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_exitSDKCallBack is null");
				}
			};
		}
		return ic_exitSDKCallBack;
	}

	/**
	 * The same placeholder rule applies to this and every getter below.
	 */
	public IC_initCallBack getIc_initCallBack() {
		if (ic_initCallBack == null) {
			return new IC_initCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_initCallBack is null");
				}
			};
		}
		return ic_initCallBack;
	}

	public IC_loginSDKCallBack getIc_loginSDKCallBack() {
		if (ic_loginSDKCallBack == null) {
			return new IC_loginSDKCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_loginSDKCallBack is null");
				}
			};
		}
		return ic_loginSDKCallBack;
	}

	public IC_logoutSDKCallBack getIc_logoutSDKCallBack() {
		if (ic_logoutSDKCallBack == null) {
			return new IC_logoutSDKCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_logoutSDKCallBack is null");
				}
			};
		}
		return ic_logoutSDKCallBack;
	}

	public IC_openAlveliaCallBack getIc_openAlveliaCallBack() {
		if (ic_openAlveliaCallBack == null) {
			return new IC_openAlveliaCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_openAlveliaCallBack is null");
				}
			};
		}
		return ic_openAlveliaCallBack;
	}

	public IC_payCallBack getIc_payCallBack() {
		if (ic_payCallBack == null) {
			return new IC_payCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_payCallBack is null");
				}
			};
		}
		return ic_payCallBack;
	}

	public IC_realNameCallBack getIc_realNameCallBack() {
		if (ic_realNameCallBack == null) {
			return new IC_realNameCallBack() {
				@Override
				public void callBack(int status, String reason, Bundle msg) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_realNameCallBack is null");
				}
			};
		}
		return ic_realNameCallBack;
	}

	/**
	 * Unlike the other slots, this callback's method is SdkCallGame(action, param, extra), a
	 * general channel from the SDK to the game rather than a status/reason result. Its placeholder
	 * follows the same rule.
	 */
	public IC_SdkCallGame getIc_sdkCallGame() {
		if (ic_sdkCallGame == null) {
			return new IC_SdkCallGame() {
				@Override
				public void SdkCallGame(int action, String param, Bundle extra) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getIc_sdkCallGame is null");
				}
			};
		}
		return ic_sdkCallGame;
	}

	/**
	 * This placeholder takes an extra sdkMethodId argument to match
	 * ICommonCallback.commonCallFunc. Like the others, it is rebuilt on each call while the slot
	 * is empty.
	 */
	public ICommonCallback getiCommonCallback() {
		if (iCommonCallback == null) {
			return new ICommonCallback() {
				@Override
				public void commonCallFunc(int sdkMethodId, int action, String param, Bundle extra) {
					ObvifenLoggerHelper.error(TAG, "CommCallGameManager.getiCommonCallback is null");
				}
			};
		}
		return iCommonCallback;
	}

	/**
	 * The guard keeps the first registration. If the game registers callback A and later B, A
	 * stays and B is silently ignored. A null argument changes nothing: the slot stays null, and a
	 * later call can still fill it.
	 */
	public void setIc_checkAntiStatusCallBack(IC_checkAntiStatusCallBack ic_checkAntiStatusCallBack) {
		if (this.ic_checkAntiStatusCallBack == null) {
			this.ic_checkAntiStatusCallBack = ic_checkAntiStatusCallBack;
		}
	}

	public void setIc_exitSDKCallBack(IC_exitSDKCallBack ic_exitSDKCallBack) {
		if (this.ic_exitSDKCallBack == null) {
			this.ic_exitSDKCallBack = ic_exitSDKCallBack;
		}
	}

	public void setIc_initCallBack(IC_initCallBack ic_initCallBack) {
		if (this.ic_initCallBack == null) {
			this.ic_initCallBack = ic_initCallBack;
		}
	}

	public void setIc_loginSDKCallBack(IC_loginSDKCallBack ic_loginSDKCallBack) {
		if (this.ic_loginSDKCallBack == null) {
			this.ic_loginSDKCallBack = ic_loginSDKCallBack;
		}
	}

	public void setIc_logoutSDKCallBack(IC_logoutSDKCallBack ic_logoutSDKCallBack) {
		if (this.ic_logoutSDKCallBack == null) {
			this.ic_logoutSDKCallBack = ic_logoutSDKCallBack;
		}
	}

	public void setIc_openAlveliaCallBack(IC_openAlveliaCallBack ic_openAlveliaCallBack) {
		if (this.ic_openAlveliaCallBack == null) {
			this.ic_openAlveliaCallBack = ic_openAlveliaCallBack;
		}
	}

	/**
	 * Each pay() call passes a callback here, and that payment reports to it.
	 */
	public void setIc_payCallBack(IC_payCallBack ic_payCallBack) {
		// There is no guard here, so each payment overwrites the previous callback. Passing null
		// empties the slot again, and getIc_payCallBack() then falls back to the logging
		// placeholder.
		this.ic_payCallBack = ic_payCallBack;
	}

	public void setIc_realNameCallBack(IC_realNameCallBack ic_realNameCallBack) {
		if (this.ic_realNameCallBack == null) {
			this.ic_realNameCallBack = ic_realNameCallBack;
		}
	}

	public void setIc_sdkCallGame(IC_SdkCallGame ic_sdkCallGame) {
		if (this.ic_sdkCallGame == null) {
			this.ic_sdkCallGame = ic_sdkCallGame;
		}
	}

	/**
	 * This uses the same first-wins guard as the other setters.
	 */
	public void setiCommonCallback(ICommonCallback iCommonCallback) {
		if (this.iCommonCallback == null) {
			this.iCommonCallback = iCommonCallback;
		}
	}
}
