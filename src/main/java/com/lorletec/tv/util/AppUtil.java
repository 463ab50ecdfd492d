/*
 * Small SDK helpers that classify the channel from config, check login state and bridge to
 * NativeHelper. setServerInfo passes device and merchant config down to native code. startServer
 * starts the native server on the device's local IP and then sends memory and screen size.
 */
package com.lorletec.tv.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.SDKManager;

public class AppUtil {
    /**
     * Only the first character of dwb_game_channel counts: T or t gives true, P or p gives false,
     * and an empty or null channel gives false. Any other first letter throws, so "tv01" gives
     * true while "X1" raises a RuntimeException.
     */
    public static boolean isTVBox(DWBConfigInfo info) {
        if (!TextUtils.isEmpty(info.dwb_game_channel)) {
            char c = info.dwb_game_channel.charAt(0);
            if (c == 'T' || c == 't') {
                return true;
            }
            if (c == 'P' || c == 'p') {
                return false;
            } else {
                throw new RuntimeException("dwb_game_channel metaValue is error");
            }
        }
        return false;
    }

    public static boolean isLogin(Account account) {
        // Logged in means the account exists and has a non-empty access token; no other field is
        // checked.
        return account != null && !TextUtils.isEmpty(account.accessToken);
    }

    /**
     * 通过native方法，将主机信息和配置信息传递给native层
     */
    public static void setServerInfo(HostInfo hostInfo, DWBConfigInfo configInfo) {
        NativeHelper.setServerInfo(hostInfo.imei, configInfo.dwb_appkey, hostInfo.brand, hostInfo.model, hostInfo.version, configInfo.dwb_appsecret, configInfo.dwb_mch_id, configInfo.dwb_mch_formid, hostInfo.appName);
    }

    /**
     * 获取到native方法，并启动服务
     */
    public static int startServer(Context context, HostInfo hostInfo) {
        // A device with no local IP shows a toast and then throws, so callers get an exception
        // rather than a port.
        String ip = DeviceInfoUtil.getLocalIpAddress();
        if (TextUtils.isEmpty(ip)) {
            SDKManager.getInstance().showToast("请确定当前为WIFI网络环境！");
            throw new RuntimeException("ip is null");
        }
        // The native server must be started before host info is sent. Its return value goes back
        // to the caller unchanged.
        int ipport = NativeHelper.startServer(ip);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Screen size is sent as "widthxheight" from the current display metrics, for example
        // 1920x1080.
        NativeHelper.sendHostInfo(hostInfo.totalmemory, hostInfo.availablememory, width + "x" + height);
        return ipport;
    }

    public static String decodeBase64(String base64) {
        // Decodes with Base64.DEFAULT and builds the string in the platform default charset.
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
    }
}
