/*
 * Starts an in-game payment and broadcasts its outcome. pay refuses when no user is logged in;
 * otherwise it stores a RuYouPayHold and asks it to create the order. The callback maps a reply
 * with errorCode, or any error, to failure. onPayResult records the order's params with
 * GameManager under cpOrderId, then sends a local broadcast carrying the success flag, message and
 * numeric code.
 */
package com.lorletec.tv.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorletec.tv.sdk.core.SDKBroadCastReceiver;
import com.lorletec.tv.sdk.core.manager.GameManager;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.http.HttpCallBack;

import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PayUtil {

	/**
	 * Holds the latest order. The callbacks read this field when they fire, so if pay is called
	 * again before the first order answers, they report the newer order's params.
	 */
	public static RuYouPayHold payHold;

	public static boolean pay(String appsecret, String merNo, String productName, int coin, int productCount, int unitPrice, String orderId, String callback, String custom) {
		if (!SDKManager.getInstance().isLogin()) {
			SDKManager.getInstance().showToast("请先登录");
			return false;
		}

		payHold = new RuYouPayHold(merNo, productName, coin, productCount, unitPrice, orderId, callback, custom, appsecret);
		payHold.pay(new HttpCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// An HTTP success can still be a failed payment; the errorCode field decides
				// which.
				if (jsonObject.has("errorCode")) {
					DWBLOG.e("PayUtil create server order error." + jsonObject.toString());
					onPayResult(false, payHold.getParams());
				} else {
					DWBLOG.e("PayUtil create server order success");
					onPayResult(true, payHold.getParams());
				}
			}

			@Override
			public void onError(int code, String msg) {
				onPayResult(false, payHold.getParams());
			}
		});
		// true means only that the order was started. The payment outcome arrives later as the
		// broadcast.
		return true;
	}

	private static void onPayResult(boolean isSuccess, Map<String, String> map) {
		GameManager.getInstance().addPayInfo(map.get("cpOrderId"), map);// 保存支付信息
		String code = map.get("rs_code");
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SDKManager.getInstance().getActivity());
		final Intent intent = new Intent(SDKBroadCastReceiver.ACTION_SUCCESS);
		// The extra key is RESULT_FAILD, and its value is RESULT_SUCCESS or RESULT_FAILD;
		// receivers must read that same key.
		intent.putExtra(SDKBroadCastReceiver.RESULT_FAILD, isSuccess ? SDKBroadCastReceiver.RESULT_SUCCESS : SDKBroadCastReceiver.RESULT_FAILD);
		intent.putExtra("msg", map.get("rs_msg"));
		try {
			// rs_code becomes an int extra. A missing or non-numeric code gives 0.
			int c = Integer.parseInt(code);
			intent.putExtra("code", c);
		} catch (Exception e) {
			intent.putExtra("code", 0);
		}
		SDKManager.getInstance().runOnUi(new Runnable() {

			@Override
			public void run() {
				localBroadcastManager.sendBroadcast(intent);
			}
		});
	}

}
