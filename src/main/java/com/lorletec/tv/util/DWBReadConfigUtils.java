package com.lorletec.tv.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.util.http.HttpCallBack;
import com.lorletec.tv.util.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * READ config.
 */
public class DWBReadConfigUtils {
    /**
     * Get the value of the data mapped to str.
     *
     * @param bundle       A {@link Bundle} object.
     * @param metaKey      The key name to be found.
     * @param defaultValue The default value to return in case the str key
     *                     was not found in the Bundle.
     * @return The value of the data mapped to str, or defValue if this key was not present.
     */
    public static String getMetaValue(Bundle bundle, String metaKey, String defaultValue) {
        if (bundle == null) {
            throw new RuntimeException("dwb config not exist!");
        }
        return defaultValue != null ? bundle.getString(metaKey, defaultValue) : bundle.getString(metaKey);
    }

    /**
     * Get the value of the data mapped to str.
     *
     * @param bundle       A {@link Bundle} object.
     * @param metaKey      The key name to be found.
     * @param defaultValue The default value to return in case the str key
     *                     was not found in the Bundle.
     * @return The value of the data mapped to str, or defValue if this key was not present.
     */
    public static int getMetaValue(Bundle bundle, String metaKey, int defaultValue) {
        if (bundle == null) {
            throw new RuntimeException("dwb config not exist!");
        }
        return bundle.getInt(metaKey, defaultValue);
    }

    /**
     * Get the application meta-data bundle.
     *
     * @param context {@link Context} object.
     * @return The meta-data bundle of the application, or null if it can't be read.
     */
    public static Bundle getBundle(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai != null ? ai.metaData : null;
    }

    public static String handlerMchID(String metaValue) {
        String mchID = metaValue;
        if (!TextUtils.isEmpty(mchID) && mchID.trim().length() > 0) {
            char firstChar = mchID.trim().charAt(0);
            if (firstChar == 'D' || firstChar == 'd') {
                mchID = mchID.trim().substring(1);
            }
        }
        return mchID;
    }

    /**
     * 提交游戏信息
     */
	public static void submitGameInfo(DWBConfigInfo configInfo) {
		String deviceId = DeviceInfoUtil.getUniquePsuedoID();
        Map<String, String> param = new HashMap<String, String>();
        param.put("appKey", configInfo.dwb_appkey);
        param.put("deviceId", deviceId);
        param.put("channelCode", configInfo.dwb_game_channel);
        String sign = Sign.sign(param, configInfo.dwb_appsecret);
        param.put("sign", sign);

        HttpHelper.submitGameInfo(param, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DWBLOG.e("submit game info over.");
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 提交用户信息
     */
	public static void submitUserInfo(Account account, DWBConfigInfo configInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", configInfo.dwb_appkey);
        params.put("accessToken", account.accessToken);
        params.put("uuid", account.uuid);
        params.put("channelCode", configInfo.dwb_game_channel);
        HttpHelper.submitUserInfo(params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DWBLOG.e("submit game user info over.");
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }
}
