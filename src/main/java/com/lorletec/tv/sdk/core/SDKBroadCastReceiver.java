/*
 * Handles the local pay-result broadcast. On the "success" action it closes the pending pay dialog
 * held in PayUtil, looks up the order GameManager stored last, and reports the outcome to the
 * current engine with return code 0 or 2. It then clears the paying flag and drops that order, so
 * a second broadcast for the same order finds nothing and only logs.
 */
package com.lorletec.tv.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorletec.tv.sdk.account.RegisterDialog;
import com.lorletec.tv.sdk.core.manager.GameManager;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.PayUtil;

import java.util.Map;

public class SDKBroadCastReceiver extends BroadcastReceiver{
	/**
	 * Extra values compared in onReceive; RESULT_FAILD is also the key under which the result code
	 * is read.
	 */
	public static final String RESULT_SUCCESS = "cg";
	public static final String RESULT_FAILD = "sb";
	public static final String ACTION_SUCCESS="success";
	@Override
	public void onReceive(Context context, Intent intent) {
		DWBLOG.e("pay result receiver.");
		if (ACTION_SUCCESS.equals(intent.getAction())) {
			if(PayUtil.payHold!=null){
				PayUtil.payHold.dismiss();
				PayUtil.payHold = null;
			}
			String zhi=intent.getStringExtra(RESULT_FAILD);
			DWBLOG.e("zhi=" + zhi);
			Map<String, String> orderInfo = GameManager.getInstance().getOderInfo(GameManager.getInstance().getLastOrder_id());
			if (orderInfo == null) {
				DWBLOG.e("orderInfo is null");
			} else {
				String orderid = orderInfo.get("cpOrderId");
				String userid = orderInfo.get("personalUserUuid");
				String productName = orderInfo.get("subject");
				String callback = orderInfo.get("notifyUrl");
				// The numeric fields are parsed from the stored strings, so a missing or
				// non-numeric amount, count or price throws NumberFormatException before any
				// engine callback.
				int money = Integer.parseInt(orderInfo.get("amount"));
				int productCount = Integer.parseInt(orderInfo.get("subjectNum"));
				int unitPrice = Integer.parseInt(orderInfo.get("subjectPrice"));
				String custom = orderInfo.get("custom");
				DWBLOG.e("pay over,result="+zhi);
				if (zhi.equals(RESULT_SUCCESS)) {
					SDKManager.getInstance().getEngineType().onPayResult(userid, productName,money,productCount,unitPrice,orderid, callback, custom,0, "SUCCESS");
					NativeHelper.paySuccessNotify(orderid);
					// The bind dialog is offered after a successful payment only off TV, and only
					// for a logged-in account that is not yet bound.
					if(!SDKManager.getInstance().isTV())
					if(SDKManager.getInstance().isLogin() &&!SDKManager.getInstance().getCurrentAccount().isBind)
						RegisterDialog.showBindDialog(SDKManager.getInstance().getActivity());
				} else {
					String msg =  intent.getStringExtra("msg");
					// A failure with no msg extra is reported as FAILED.
					if(TextUtils.isEmpty(msg))
						msg="FAILED";
					DWBLOG.e( "call onPayResult");
					DWBLOG.e("thread name:"+Thread.currentThread().getName());
					DWBLOG.e("param:"+userid+","+ productName+","+money+","+ productCount+","+ unitPrice+","
							+ orderid+","+ callback+","+ custom+","+ msg);
					SDKManager.getInstance().getEngineType().onPayResult(userid, productName,money,productCount,unitPrice,orderid, callback, custom,2, msg);
				}
				DWBLOG.e("call resetPayStatus");
				GameManager.getInstance().resetPayStatus();
				DWBLOG.e("call clearOrderInfo");
				GameManager.getInstance().clearOrderInfo(GameManager.getInstance().getLastOrder_id()); 
			}

		}
	}

}
