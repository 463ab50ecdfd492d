/*
 * Binds Java to the dwbserver native library that runs the control server phones connect to. The
 * static natives push settings and host data into the server and start it; after registCallBack,
 * the native side calls this object's instance methods, which forward connection, screen size,
 * input, posted data, payment, logout, input-result and error events to GameManager. Logins alone
 * skip GameManager and go to the engine SDKManager chose at start.
 */
package com.lorletec.tv.sdk.core;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.core.manager.GameManager;
import com.lorletec.tv.sdk.core.manager.SDKManager;

/**
 * JNI binding of the native control server that phones connect to. The native side calls the
 * plain methods of the object that registCallBack() registered, from its own threads.
 */
public class NativeHelper {
	static {
		// Loaded in the static initializer, so the library is present before any native method
		// here can run; a missing library makes the class fail to initialize.
		System.loadLibrary("dwbserver");
	}

	public static native void setServerInfo(String imei, String appKey, String brand, String model, String version,
			String appSecret, String mchId, String mchFormId, String appName);

	/**
	 * Starts the server on that IP and returns its port.
	 */
	public static native int startServer(String ip);

	public static native void sendHostInfo(long totalMemory, long availableMemory, String resolution);

	public static native void paySuccessNotify(String orderId);

	public static native void operateType(int type);

	/**
	 * Until this runs on an instance, the native side has no object to deliver the callbacks below
	 * to.
	 */
	public native void registCallBack();

	/**
	 * These callbacks arrive on native threads, so the forwarded work runs there unless the
	 * receiver posts it to the UI thread.
	 */
	public void onConnect(String ip, boolean connected) {
		GameManager.getInstance().onConnect(ip, connected);
	}

	public void setClientWH(float clientWidth, float clientHeight) {
		GameManager.getInstance().setClientWH(clientWidth, clientHeight);
	}

	public void onEvent(String jsonArray) {
		GameManager.getInstance().onEvent(jsonArray);
	}

	public void onPostData(String data) {
		GameManager.getInstance().onPostData(data);
	}

	public void onPayResult(String userId, String productName, int money, int productCount, int unitPrice,
			String orderId, String callback, String custom, int returnCode, String msg) {
		GameManager.getInstance().onPayResult(userId, productName, money, productCount, unitPrice, orderId, callback, custom, returnCode, msg);
	}

	/**
	 * Builds a fresh Account from the three values and hands it straight to the engine, which
	 * BaseEngine stores as the current account and reports to the server.
	 */
	public void onLogin(String accessToken, String uuid, boolean isBind) {
		Account account = new Account();
		account.accessToken = accessToken;
		account.uuid = uuid;
		account.isBind = isBind;
		SDKManager.getInstance().getEngineType().onLogin(account);
	}

	public void onLogout(String token) {
		GameManager.getInstance().onLogout(token);
	}

	public void onInputResult(String msg, String data) {
		GameManager.getInstance().onInputResult(msg, data);
	}

	public void onError(String msg) {
		GameManager.getInstance().onError(msg);
	}
}
