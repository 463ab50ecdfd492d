/*
 * Default handling of control-server events for a plain Android game. Login and logout set or
 * clear SDKManager's current account, key events are dispatched to SDKManager's activity on the UI
 * thread, and the remaining events are only logged. SDKManager obtains the engine at init through
 * EngineUtil, and NativeHelper sends logins to it.
 */
package com.lorletec.tv.sdk.core.engine;

import android.view.KeyEvent;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.DWBReadConfigUtils;

/**
 * The engine of a plain Android game: keys go to the activity, the rest is logged.
 */
public class BaseEngine {
	private String unityObjectName;

	public void setUnityObjectName(String unityObjectName) {
		this.unityObjectName = unityObjectName;
	}

	public String getUnityObjectName() {
		return unityObjectName;
	}

	/**
	 * The account is stored before it is submitted, so getCurrentAccount already returns it while
	 * the submit is under way.
	 */
	public void onLogin(Account account) {
		SDKManager.getInstance().setCurrentAccount(account);
		DWBReadConfigUtils.submitUserInfo(account, SDKManager.getInstance().getConfigInfo());
	}

	/**
	 * The token is ignored; any logout clears the current account, after which isLogin sees null.
	 */
	public void onLogout(String token) {
		SDKManager.getInstance().setCurrentAccount(null);
	}

	/**
	 * Events come from native threads, so the dispatch is posted to the UI thread where the
	 * activity's views can take it.
	 */
	public void onKeyEvent(final KeyEvent keyevent) {
		SDKManager.getInstance().runOnUi(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().getActivity().dispatchKeyEvent(keyevent);
			}
		});
	}

	public void onInputResult(String msgfromCP, String data) {
		DWBLOG.e("onInputResult " + msgfromCP + " " + data);
	}

	public void onPayResult(String userId, String productName, int money, int productCount, int unitPrice,
			String orderId, String callback, String custom, int returnCode, String msg) {
		DWBLOG.e("onPayResult " + orderId + " " + returnCode + " " + msg);
	}

	public void onConnect(boolean flag) {
		DWBLOG.e("onConnect " + flag);
	}

	public void onError(String errorinfo) {
		DWBLOG.e("onError " + errorinfo);
	}

	public void onPostData(String info) {
		DWBLOG.e("onPostData " + info);
	}
}
