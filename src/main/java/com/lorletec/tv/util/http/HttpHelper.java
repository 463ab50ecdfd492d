/*
 * Wraps the server endpoints: each public call names a path under one base URL and hands its form
 * to post, which runs HttpUtil on a new thread and sorts the answer into the callback.
 * downloadFile instead keeps the raw body as a file and answers with its path. Callbacks run off
 * the UI thread, so callers that touch views must post back, as RegisterDialog does.
 */
package com.lorletec.tv.util.http;

import com.lorletec.tv.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous calls to the gameboxer-api server. Each answers on a background thread: onSuccess
 * with the server's JSON when its "code" is 0, else onError with that code and "msg".
 */
public class HttpHelper {
    /**
     * HttpUtil can swap this scheme and host through the gameboxer.server system property, keeping
     * each path.
     */
    private static final String BASE_URL = "http://api.sdkhost.example/gameboxer-api/";
    public static final String GAME_INFO_URL = BASE_URL + "game/submitGameInfo";
    public static final String USER_INFO_URL = BASE_URL + "game/submitUserInfo";
    public static final String CREATE_ORDER_URL = BASE_URL + "tradeOrder/createOrder";
    public static final String SMS_CODE_URL = BASE_URL + "user/sendSmsCode";
    public static final String BIND_PHONE_URL = BASE_URL + "user/bindPhone";

    public static void submitGameInfo(Map<String, String> params, HttpCallBack callBack) {
        post(GAME_INFO_URL, params, callBack);
    }

    public static void submitUserInfo(Map<String, String> params, HttpCallBack callBack) {
        post(USER_INFO_URL, params, callBack);
    }

    public static void createOrder(Map<String, String> params, HttpCallBack callBack) {
        post(CREATE_ORDER_URL, params, callBack);
    }

    public static void sendSmsCode(Map<String, String> params, HttpCallBack callBack) {
        post(SMS_CODE_URL, params, callBack);
    }

    public static void bindPhone(Map<String, String> params, HttpCallBack callBack) {
        post(BIND_PHONE_URL, params, callBack);
    }

    /**
     * Saves the body as a new file under FileUtil's folder and answers {"file": path}.
     */
    public static void downloadFile(final String url, final Map<String, String> params, final HttpCallBack callBack) {
        new Thread() {
            public void run() {
                // Sends no extra headers; a failed or non-200 request comes back null.
                byte[] body = HttpUtil.postForBytes(url, params, null);
                if (body == null) {
                    callBack.onError(-1, "download failed");
                    return;
                }
                // Files are named by the current time in milliseconds.
                File file = FileUtil.createQrBgFile("qr_bg_" + System.currentTimeMillis());
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(body);
                    out.close();
                    // JSONObject.put can throw JSONException, which the catch below reports as an
                    // error just like a write failure.
                    callBack.onSuccess(new JSONObject().put("file", file.getAbsolutePath()));
                } catch (Exception e) {
                    callBack.onError(-1, e.toString());
                }
            }
        }.start();
    }

    private static void post(final String url, final Map<String, String> params, final HttpCallBack callBack) {
        new Thread() {
            public void run() {
                String body = HttpUtil.post(url, params, null);
                if (body == null) {
                    // -1 marks local failures; here HttpUtil returned null and has logged why.
                    callBack.onError(-1, "network error");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing or non-numeric code becomes -1, so an answer without code is
                    // reported as an error.
                    int code = json.optInt("code", -1);
                    if (code == 0) callBack.onSuccess(json);
                    else callBack.onError(code, json.optString("msg"));
                } catch (JSONException e) {
                    // A body that is not JSON is passed whole as the message, with code -1.
                    callBack.onError(-1, body);
                }
            }
        }.start();
    }
}
