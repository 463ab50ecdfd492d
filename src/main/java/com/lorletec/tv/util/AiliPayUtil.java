/*
 * Runs an Alipay payment for an order already created on the server. pay posts the order number to
 * the signing endpoint on a worker thread and takes the reply's "sign" field as the order string.
 * It hands that string to the Alipay SDK's PayTask, bound to the activity held by SDKManager, and
 * reports through the HttpCallBack. onError fires only when the signing request returns nothing;
 * every finished payment attempt arrives as onSuccess, and a failure carries errorCode 8000.
 */
package com.lorletec.tv.util;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.http.HttpCallBack;
import com.lorletec.tv.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AiliPayUtil {
    public static final String AILISIGN_URL = "https://api.example/gameboxer-api/"
            + "tradeOrder/aliPaySign";

    /**
     * Returns at once. The callback then runs on the worker thread, not the UI thread, so a caller
     * that updates views must switch threads itself.
     */
    public static void pay(final String orderNumber, final HttpCallBack callBack) {

        // A separate thread is needed because both the HTTP post, which returns its body directly,
        // and PayTask.pay block until they finish.
        new Thread() {
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("orderNumber", orderNumber);
                String orderInfo = HttpUtil.post(AILISIGN_URL, param, null);
                if (TextUtils.isEmpty(orderInfo)) {
                    callBack.onError(-1, "系統错误");
                } else {

                    try {
                        // If the reply is not JSON, the exception is only logged and orderInfo
                        // keeps the raw reply, which then goes to PayTask unchanged. A JSON reply
                        // without "sign" gives an empty string.
                        orderInfo = new JSONObject(orderInfo).optString("sign");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The true flag lets the SDK show its own loading view. SDKManager must
                    // already hold an activity when this line runs.
                    PayTask alipay = new PayTask(SDKManager.getInstance().getActivity());

                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(orderInfo, true);

                    PayResult payResult = new PayResult(result);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    JSONObject object = new JSONObject();
                    // 9000 is Alipay's status for a completed payment. Every other status, cancel
                    // included, becomes the same errorCode 8000 reply, so the caller cannot tell
                    // the reasons apart.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callBack.onSuccess(object);
                    } else {
                        try {
                            object.put("errorCode","8000");
                            object.put("msg","支付失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBack.onSuccess(object);
                    }

                }

            }
        }.start();

    }

    private String getSignType() {
        return "sign_type=" + "\"RSA\"";
    }

    private static String getOutTradeNo() {
        return "MubKIPdblnjFTKR";
    }

    /**
     * Builds a key="value" order string joined by &, quoting each value. productName fills both
     * subject and body, while the notify URL, service, payment type, charset, 30-minute timeout
     * and return URL are fixed.
     */
    private String getOrderInfo(String productName, String price,
                                String orderNumber, String PARTNER, String SELLER) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNumber + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + productName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + productName + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://api.example/gameboxer-api/notify/ystPayment\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付成功后跳转到商户得app， 此处指定跳转到得页面。

        return orderInfo + "&return_url=\"m.alipay.com\"";
    }


}
