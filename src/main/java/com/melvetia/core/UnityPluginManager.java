/*
 * Connects a Unity game to Android features: it keeps the host activity and the name of a Unity
 * receiver object, and every callback to Unity goes through UnitySendMessage to that object
 * (OnPushLog, OnPhotoMsg, OnPayResult). Initialize must run before any method that uses the stored
 * activity. OrderPay parses a server order JSON and routes it by source_type to the WeChat or
 * Alipay helper, and the Alipay helper reports its outcome back through SendPayResult. Photo
 * requests start PhotoActivity with a save path, and the file name is returned through
 * SendPhotoResult.
 */
package com.melvetia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melvetia.core.aliapi.AliHelper;
import com.melvetia.core.view.PhotoActivity;
import com.melvetia.core.wxapi.WXHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginManager
{
	/**
	 * Set only by Initialize, so package lookup, photo, install, dialog and Alipay calls made
	 * before Initialize hit a null reference.
	 */
	static Activity _activity;
	/**
	 * Receiver of every UnitySendMessage here; setListener may replace it.
	 */
	static String _unity_callback_obj_name = "NativeSdkInstance";
	public static boolean _debug = false;
	public static String AppEnglishName = "";
	public static String AppCache_Dir = "Cache";

	public static void Initialize(Activity activity)
	{
		_activity = activity;
		WXHelper.Initialize(_activity);
		AliHelper.Initialize(_activity);
		// Overwrites the empty default with the package name.
		AppEnglishName = activity.getPackageName();
	}

	public static String GetPackageName()
	{
		return _activity.getPackageName();
	}

	public static void setListener(String unityCallBackObjName)
	{
		// Logged before validation, so a rejected name still shows in the log of the current
		// receiver.
		PrintLog("setListener:" + unityCallBackObjName);
		// A null or empty name keeps the previous receiver; for example, setListener("") leaves
		// "NativeSdkInstance" in place.
		if (unityCallBackObjName == null || unityCallBackObjName.length() == 0)
		{
			return;
		}

		_unity_callback_obj_name = unityCallBackObjName;
	}

	public static void setDebugMode(boolean isDebug)
	{
		PrintLog("setDebugMode:" + isDebug);
		_debug = isDebug;
	}

	public static void PrintLog(String msg)
	{
		// Sent whatever _debug holds; PrintLog("x") delivers "PluginLog(x)" to OnPushLog.
		UnityPlayer.UnitySendMessage(_unity_callback_obj_name, "OnPushLog", "PluginLog(" + msg + ")");
	}

	////////////////////////////////////////////////////////////////////////WxPay////////////////////////////////////
	public static String getWxAppId()
	{
		return "YOUR_WX_APP_ID";
	}

	////////////////////////////////////////////////////////////Alipay////////////////////////////////////////////////
	public static String getRSA_PRIVATE()
	{
		return "YOUR_RSA_PRIVATE_KEY";
	}

	////////////////////////////////////////////////////////////////////拍照相关////////////////////////////////////////////////////
	public static void OpenPhoto(String imagePath)
	{
		PrintLog("OpenPhoto:" + imagePath);
		// Builds the same intent as OpenCamera; only the save_path extra reaches PhotoActivity.
		Intent intent = new Intent(_activity, PhotoActivity.class);
		intent.putExtra("save_path", imagePath);
		_activity.startActivity(intent);
	}

	public static void OpenCamera(String imagePath)
	{
		PrintLog("OpenCamera:" + imagePath);
		Intent intent = new Intent(_activity, PhotoActivity.class);
		intent.putExtra("save_path", imagePath);
		_activity.startActivity(intent);
	}

	public static void SendPhotoResult(String fileName)
	{
		UnityPlayer.UnitySendMessage(_unity_callback_obj_name, "OnPhotoMsg", fileName);
	}

	////////////////////////////////////////////////////////////////////支付相关////////////////////////////////////////////////////
	public static void OrderPay(String orderJsonData)
	{
		PrintLog("OrderPay:begin");
		try
		{
			JSONObject orderJson = new JSONObject(orderJsonData);
			// getString throws JSONException for a missing key, which the catch below turns into a
			// stack trace, and then "end" is still logged.
			if (orderJson.getString("error_code").equalsIgnoreCase("ok"))
			{
				JSONObject extra;
				String order_id = orderJson.getString("order_id");
				String source_type = orderJson.getString("source_type");
				// Compared case-insensitively with each helper's PayType; an unmatched type does
				// nothing and sends no result to Unity.
				if (source_type.equalsIgnoreCase(WXHelper.PayType))
				{
					// extra is read only after the type matches, so a missing extra fails only for
					// a known type.
					extra = orderJson.getJSONObject("extra");
					WXHelper.sendPay(extra, order_id);
				}
				else if (source_type.equalsIgnoreCase(AliHelper.PayType))
				{
					extra = orderJson.getJSONObject("extra");
					// Alipay takes no order_id argument; its order number comes from order_no
					// inside extra.
					AliHelper.sendPay(_activity, extra);
				}
			}
			else
			{
				PrintLog("OrderPay:服务器订单错误");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		PrintLog("OrderPay:end");
	}

	public static void SendPayResult(String source_type, String error_code, String order_id)
	{
		// SendPayResult("ali_app", "ok", "A1") sends
		// {"source_type":"ali_app","error_code":"ok","order_id":"A1"} to OnPayResult.
		JSONObject resultJson = new JSONObject();
		try
		{
			resultJson.put("source_type", source_type);
			resultJson.put("error_code", error_code);
			resultJson.put("order_id", order_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String resultJsonStr = resultJson.toString();
		UnityPlayer.UnitySendMessage(_unity_callback_obj_name, "OnPayResult", resultJsonStr);
	}

	//////////////////////////////////////////////////////////////////////Tools//////////////////////////////////////////////////////
	public static boolean CopyTextToClipboard(String text)
	{
		PrintLog("CopyTextToClipboard......begin");
		UtilityTools.CopyTextToClipboard(text);
		PrintLog("CopyTextToClipboard......end");
		// Returns true whatever the copy does.
		return true;
	}

	public static boolean InstallApk(String apkPath)
	{
		UtilityTools.installApk(_activity, apkPath);
		return true;
	}

	// Shows a message dialog on the UI thread; closes the activity on confirm if requested
	public static void ShowMsgAndQuit(final String msg, final String title, final boolean close)
	{
		PrintLog("ShowMsgAndQuit:" + msg);
		// Posted to the UI thread because the dialog must be built there, and this method gives no
		// guarantee about its caller's thread.
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setNeutralButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// With close false the button only dismisses the dialog; with close true
						// it finishes the host activity.
						if (close)
						{
							_activity.finish();
						}
					}
				});
				builder.show();
			}
		});
	}

}
