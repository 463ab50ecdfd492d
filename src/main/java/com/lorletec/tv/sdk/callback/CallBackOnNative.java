/*
 * Declares static native entry points for key, input request, login, logout, payment, connection,
 * error and posted-data events, implemented by the game's own library.
 */
package com.lorletec.tv.sdk.callback;

/**
 * Implemented by a C++ game, which loads its own library.
 */
public class CallBackOnNative {
	/**
	 * This class loads no library, so calling any of these before the game has loaded its own
	 * fails with UnsatisfiedLinkError.
	 */
	public static native void OnKeyCode(int keyCode, int action);

	public static native void OnInputRequest(String msg, String data);

	public static native void OnLogin(String token, String uuid);

	public static native void OnLogout(String token);

	public static native void OnPayResult(String userId, String productName, int money, int productCount,
			int unitPrice, String orderId, String callback, String custom, int returnCode, String msg);

	public static native void OnConnect(boolean connected);

	public static native void OnError(String errorInfo);

	public static native void OnPostData(String info);
}
