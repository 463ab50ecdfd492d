/*
 * Shows a dialog that binds a phone number to the current account in two steps: one button asks
 * the server to send an SMS code, the other sends the phone and code to bind it. Both requests
 * carry the same base parameters built by params, and both answer through ToastCallBack, whose
 * toasts and the final dismiss are posted to the UI thread because HttpHelper answers on a
 * background thread.
 */
package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.ResourceUtil;
import com.lorletec.tv.util.http.HttpCallBack;
import com.lorletec.tv.util.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a phone number to the current account with an SMS code.
 */
public class RegisterDialog {

    /**
     * Callable from any thread, since the dialog is built inside runOnUiThread; it needs
     * SDKManager.init and a logged-in account, because params reads both.
     */
    public static void showBindDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(ResourceUtil.getResourceId("layout", "ruyou_register"));
                final EditText phone = (EditText) dialog.findViewById(ResourceUtil.getId("phone_num"));
                final EditText code = (EditText) dialog.findViewById(ResourceUtil.getId("sms_code"));
                dialog.findViewById(ResourceUtil.getId("getide")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isEmpty shows its own prompt toast, so returning here is all that is
                        // needed to stop the request.
                        if (isEmpty(phone, "请输入手机号")) return;
                        HttpHelper.sendSmsCode(params(phone), new ToastCallBack("验证码已发送"));
                    }
                });
                dialog.findViewById(ResourceUtil.getId("safebind")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The short-circuit checks the code only once the phone is filled in, so
                        // at most one prompt toast appears.
                        if (isEmpty(phone, "请输入手机号") || isEmpty(code, "请输入验证码")) return;
                        Map<String, String> params = params(phone);
                        params.put("code", code.getText().toString().trim());
                        // The account is fetched at click time, and the bind flag below is set on
                        // that object even if the current account changes before the answer
                        // arrives.
                        final Account account = SDKManager.getInstance().getCurrentAccount();
                        HttpHelper.bindPhone(params, new ToastCallBack("绑定成功") {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                account.isBind = true;
                                // super shows the success toast; the dismiss must be posted
                                // because this callback runs on HttpHelper's worker thread.
                                super.onSuccess(jsonObject);
                                SDKManager.getInstance().runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Trims first, so a field holding only spaces counts as empty and triggers the prompt.
     */
    private static boolean isEmpty(EditText field, String toast) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            SDKManager.getInstance().showToast(toast);
            return true;
        }
        return false;
    }

    /**
     * Needs a current account: with none, reading accessToken throws before any request is sent.
     */
    private static Map<String, String> params(EditText phone) {
        Account account = SDKManager.getInstance().getCurrentAccount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", SDKManager.getInstance().getConfigInfo().dwb_appkey);
        params.put("accessToken", account.accessToken);
        params.put("uuid", account.uuid);
        params.put("phone", phone.getText().toString().trim());
        return params;
    }

    /**
     * Shows the given text on success and the server's message on error.
     */
    private static class ToastCallBack implements HttpCallBack {
        /**
         * Text shown on success; errors show the server's msg instead, which may be empty when the
         * server sent none.
         */
        private final String success;

        ToastCallBack(String success) {
            this.success = success;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            SDKManager.getInstance().showToast(success);
        }

        @Override
        public void onError(int code, String msg) {
            SDKManager.getInstance().showToast(msg);
        }
    }
}
