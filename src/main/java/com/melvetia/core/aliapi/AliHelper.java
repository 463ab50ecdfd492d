/*
 * Builds an Alipay order string from server-supplied fields, signs it with the RSA key from
 * UnityPluginManager, and runs the SDK's blocking PayTask on a new thread. The raw result goes
 * back through mHandler as an SDK_PAY_FLAG message. The handler maps status "9000" to "ok" and
 * forwards any other status as is, along with the order number kept in Last_order_no, to Unity via
 * SendPayResult. Last_order_no is static state that sendPay writes and the handler reads.
 */
package com.melvetia.core.aliapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorletec.tv.util.PayResult;
import com.melvetia.core.UnityPluginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AliHelper
{
	/**
	 * Appended last, after the signature, in the final pay string.
	 */
	final static String AliPay_SignType = "sign_type=\"RSA\"";
	public final static String PayType = "ali_app";
	
	public static void Initialize(Context context)
	{

	}
	public static void sendPay(final Activity activity, final JSONObject payInfo)
	{
		String partner = "";
		String notify_url = "";
		String order_no = "";
		String amount = "";
		String subject = "";
		String body = "";
		// A null payInfo leaves every field empty, so the partner check below shows the dialog; a
		// missing key returns silently and sends no result to Unity.
		if (payInfo != null)
		{
			try
			{
				partner = payInfo.getString("partner");
				notify_url = payInfo.getString("notify_url");
				order_no = payInfo.getString("order_no");
				amount = payInfo.getString("amount");
				subject = payInfo.getString("subject");
				body = payInfo.getString("body");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}
		}
		
		// This branch returns after the warning, so Unity gets no pay result for it.
		if (TextUtils.isEmpty(partner) || TextUtils.isEmpty(UnityPluginManager.getRSA_PRIVATE()) || TextUtils.isEmpty(partner))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
			return;
		}
		String orderInfo = getOrderInfo(partner, partner, order_no, subject, body, amount, notify_url);
		UnityPluginManager.PrintLog("--阿里支付:创建订单信息");
		// The signature is URL-encoded so its characters survive inside the form-style pay string.
		String sign = SignUtils.sign(orderInfo, UnityPluginManager.getRSA_PRIVATE());
		try
		{
			sign = URLEncoder.encode(sign, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		UnityPluginManager.PrintLog("--阿里支付:签名");
		// Produces orderInfo&sign="<encoded>"&sign_type="RSA".
		final String payInfoStr = orderInfo + "&sign=\"" + sign + "\"&" + AliPay_SignType;
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				// pay blocks until the payment flow ends, which is why it runs off the calling
				// thread.
				String result = alipay.pay(payInfoStr, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the raw result string to mHandler, which processes it on its own looper
				// thread.
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// Read by the handler when the result arrives.
		Last_order_no = order_no;
		UnityPluginManager.PrintLog("--启动阿里支付");
	}

	static String getOrderInfo(String partner, String seller_id, String order_no, String subject, String body, String amount, String notify_url)
	{
		// Values are wrapped in quotes without escaping; partner "P1" and amount "0.01" give
		// partner="P1"&…&total_fee="0.01", followed by the fixed service, charset, timeout and
		// return fields.
		String orderInfo = "partner=" + "\"" + partner + "\"";
		orderInfo += "&seller_id=" + "\"" + seller_id + "\"";
		orderInfo += "&out_trade_no=" + "\"" + order_no + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + amount + "\"";
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}
	
	////////////////////////////////////////////////////Alipay/////////////////////////////////////////////////////////
	private static final int SDK_PAY_FLAG = 1;
	static String Last_order_no = "";
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_PAY_FLAG:
			{
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				// resultStatus is parsed from the raw string by PayResult; the getResult value
				// above is discarded.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000"))
				{
					UnityPluginManager.PrintLog("------Ali支付:支付成功");
					UnityPluginManager.SendPayResult(PayType, "ok", Last_order_no);
				}
				else
				{
					UnityPluginManager.PrintLog("------Ali支付:支付失败");
					// Any non-9000 status goes to Unity unchanged as error_code.
					UnityPluginManager.SendPayResult(PayType, resultStatus, Last_order_no);
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
