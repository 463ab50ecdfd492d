/*
 * Delivers engine events to a Unity game object through UnityPlayer.UnitySendMessage, naming a
 * method per event such as OnLogin or OnPayResult. Structured events are first packed into JSON
 * strings, while logout tokens, connect flags, errors and posted data go as plain strings. The
 * target object name is kept in the base class and defaults to _DWB.
 */
package com.lorletec.tv.sdk.core.engine.unity;

import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.EventUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEngine extends BaseEngine {
	/**
	 * Every message from this engine is addressed to the object named here.
	 */
	public UnityEngine(String UnityName) {
		super.setUnityObjectName(UnityName);
	}

	public UnityEngine() {
		this("_DWB");
	}

	@Override
	public void onKeyEvent(KeyEvent keyevent) {
		try {
			// Any failure while building or sending the key event is caught and only logged, so a
			// key press never throws out of this method.
			UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnKeyEventCode", EventUtil.toJsonEvent(keyevent.getKeyCode(), keyevent.getAction()));
		} catch (Exception e) {
			DWBLOG.e("OnKeyEvent error");
		}
	}

	@Override
	public void onInputResult(String msgfromCP, String data) {
		JSONObject obj = new JSONObject();
		// A JSON error here is ignored, and the object is sent with whatever fields were added
		// before it.
		try {
			obj.put("index", msgfromCP);
			obj.put("data", data);
		} catch (Exception e) {
		}
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnInputResult", obj.toString());
	}

	@Override
	public void onLogin(Account account) {
		super.onLogin(account);
		JSONObject user = new JSONObject();
		try {
			user.put("token", account.accessToken);
			user.put("uid", account.uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnLogin",user.toString());
	}

	@Override
	public void onLogout(String token) {
		super.onLogout(token);
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnLogout", token);
	}

	@Override
	public void onPayResult(String userId, String productName, int money,
			int productCount, int unitPrice, String orderId,
			String callback, String custom,int returnCode, String msg) {

		// org.json drops a key whose value is null, so a null userId or msg is absent from the
		// JSON rather than sent as null.
		JSONObject payResult = new JSONObject();
		try {
			payResult.put("userId", userId);
			payResult.put("productName", productName);
			payResult.put("money", money);
			payResult.put("productCount", productCount);
			payResult.put("unitPrice", unitPrice);
			payResult.put("orderId", orderId);
			payResult.put("callback", callback);
			payResult.put("custom", custom);
			payResult.put("returnCode", returnCode);
			payResult.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}   
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnPayResult", payResult.toString());
	}

	@Override
	public void onConnect(boolean flag) {
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnConnect", String.valueOf(flag));
	}

	@Override
	public void onError(String errorinfo) {
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnError", errorinfo);
	}

	@Override
	public void onPostData(String info) {
		UnityPlayer.UnitySendMessage(getUnityObjectName(), "OnPostData", info);
	}

}
