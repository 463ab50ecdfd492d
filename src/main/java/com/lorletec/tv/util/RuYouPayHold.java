/*
 * Drives one payment from order to result. The constructor fills a parameter map with the order
 * details; pay shows a progress dialog, signs a copy of that map, creates the order on the server
 * and passes the returned order number to AiliPayUtil. Both steps record their code and message
 * into the same map as rs_code and rs_msg, and Alipay outcomes reach the caller's callback through
 * a wrapper that records them first. dismiss closes the dialog once the caller is done.
 */
package com.lorletec.tv.util;

import android.app.ProgressDialog;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.http.HttpCallBack;
import com.lorletec.tv.util.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One payment: creates the order on the server, then pays it with Alipay. Its params are the order
 * kept by GameManager, with the server's last rs_code and rs_msg.
 */
public class RuYouPayHold {
    /**
     * getParams hands out this live map, so the recorded rs_code and rs_msg appear in it as they
     * change.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private final String appsecret;
    private ProgressDialog dialog;

    public RuYouPayHold(String merNo, String productName, int coin, int productCount, int unitPrice,
                        String orderId, String callback, String custom, String appsecret) {
        this.appsecret = appsecret;
        params.put("appKey", SDKManager.getInstance().getConfigInfo().dwb_appkey);
        params.put("merNo", merNo);
        params.put("cpOrderId", orderId);
        // Needs a logged-in account; with none, reading uuid throws.
        params.put("personalUserUuid", SDKManager.getInstance().getCurrentAccount().uuid);
        params.put("subject", productName);
        params.put("notifyUrl", callback);
        params.put("amount", String.valueOf(coin));
        params.put("subjectNum", String.valueOf(productCount));
        params.put("subjectPrice", String.valueOf(unitPrice));
        params.put("custom", custom);
    }

    public void pay(final HttpCallBack callBack) {
        SDKManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                // The dialog is created later on the UI thread, so a dismiss that runs before this
                // sees null and does nothing.
                dialog = ProgressDialog.show(SDKManager.getInstance().getActivity(), null, "正在支付...");
            }
        });
        // Signs a copy, so the sign entry never enters params and later setResult calls do not
        // change the order that was sent.
        Map<String, String> order = new HashMap<String, String>(params);
        order.put("sign", Sign.sign(order, appsecret));
        final HttpCallBack resultCallBack = new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A successful answer is recorded only when it carries errorCode; otherwise
                // rs_code keeps the code from order creation.
                if (jsonObject.has("errorCode")) {
                    setResult(jsonObject.optString("errorCode"), jsonObject.optString("msg"));
                }
                callBack.onSuccess(jsonObject);
            }

            @Override
            public void onError(int code, String msg) {
                setResult(String.valueOf(code), msg);
                callBack.onError(code, msg);
            }
        };
        HttpHelper.createOrder(order, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Records the order answer first, so rs_code holds it until the Alipay step
                // overwrites it.
                setResult(jsonObject.optString("code"), jsonObject.optString("msg"));
                AiliPayUtil.pay(jsonObject.optString("orderNumber"), resultCallBack);
            }

            @Override
            public void onError(int code, String msg) {
                // Order failures go through the same wrapper, so they are recorded before the
                // caller hears of them.
                resultCallBack.onError(code, msg);
            }
        });
    }

    private void setResult(String code, String msg) {
        params.put("rs_code", code);
        params.put("rs_msg", msg);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
