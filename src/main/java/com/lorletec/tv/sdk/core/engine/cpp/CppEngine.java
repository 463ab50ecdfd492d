/*
 * Bridges engine events to native code by passing each one to the matching static method of
 * CallBackOnNative. Key events are split into key code and action, and a login into token and
 * uuid.
 */
package com.lorletec.tv.sdk.core.engine.cpp;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.callback.CallBackOnNative;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.util.DWBLOG;

public class CppEngine extends BaseEngine {

	@Override
	public void onKeyEvent(KeyEvent keyevent) {
		CallBackOnNative.OnKeyCode(keyevent.getKeyCode(),keyevent.getAction());
	}

	@Override
	public void onInputResult(String msgfromCP, String data) {
		CallBackOnNative.OnInputRequest(msgfromCP,data);
	}

	@Override
	public void onLogin(Account account) {
		// The base class handles the login first; native code is told only afterwards.
		super.onLogin(account);
		CallBackOnNative.OnLogin(account.accessToken,account.uuid);
	}

	@Override
	public void onLogout(String token) {
		super.onLogout(token);
		CallBackOnNative.OnLogout(token);
	}

	@Override
	public void onPayResult(String userId, String productName, int money,
			int productCount, int unitPrice, String orderId,
			String callback, String custom,int returnCode, String msg) {
		// A null or empty message becomes an empty string, so native code always receives a
		// non-null msg.
		if(TextUtils.isEmpty(msg))
			msg="";
		DWBLOG.e("cpp engine onPayResult");
		CallBackOnNative.OnPayResult(userId, productName,money,productCount,unitPrice,orderId , callback, custom, returnCode, msg);
	}

	@Override
	public void onConnect(boolean flag) {
		CallBackOnNative.OnConnect(flag);
	}

	@Override
	public void onError(String errorinfo) {
		CallBackOnNative.OnError(errorinfo);
	}

	@Override
	public void onPostData(String info) {
		CallBackOnNative.OnPostData(info);
	}

}
