/*
 * Wraps the WeChat open SDK for payment. Initialize must run first to create and register the
 * shared api object. sendPay then copies server-supplied fields into a PayReq and reports to Unity
 * only when the request cannot be sent.
 */
package com.melvetia.core.wxapi;

import android.app.Activity;

import com.melvetia.core.UnityPluginManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXHelper
{
	public final static String PayType = "wx_app";
	static IWXAPI api;

	public static void Initialize(Activity activity)
	{
		api = WXAPIFactory.createWXAPI(activity, UnityPluginManager.getWxAppId());
		api.registerApp(UnityPluginManager.getWxAppId());
	}

	// extra holds the server's WeChat pay fields
	public static void sendPay(JSONObject extra, String order_id)
	{
		PayReq req = new PayReq();
		// appid falls back to the configured app id; every other field becomes an empty string
		// when the server omits it.
		req.appId = extra.optString("appid", UnityPluginManager.getWxAppId());
		req.partnerId = extra.optString("partnerid");
		req.prepayId = extra.optString("prepayid");
		req.nonceStr = extra.optString("noncestr");
		req.timeStamp = extra.optString("timestamp");
		req.packageValue = extra.optString("package");
		req.sign = extra.optString("sign");
		if (!api.sendReq(req))
		{
			UnityPluginManager.PrintLog("------WX支付:请求未发出");
			UnityPluginManager.SendPayResult(PayType, "send_failed", order_id);
		}
	}
}
