/*
 * Billing stand-in for the WeChat open SDK's factory. The API it makes keeps the app id it was
 * registered with and each request sent, and takes none (no WeChat here, so nothing is paid)
 * unless a test's own call sets takesRequests.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** For tests only. */
    public static boolean takesRequests;
    public static String registeredAppId;
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return takesRequests;
            }
        };
    }
}
