/*
 * Receives the outcome of an HttpHelper call, on that call's background thread.
 */
package com.lorletec.tv.util.http;

import org.json.JSONObject;

public interface HttpCallBack {
    void onSuccess(JSONObject jsonObject);

    void onError(int code, String msg);
}
