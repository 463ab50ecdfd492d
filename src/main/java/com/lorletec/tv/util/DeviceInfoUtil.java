/*
 * Reads device facts: the Wi-Fi address and network name through the Wi-Fi service of SDKManager's
 * activity, and an id hashed from build fields. The Wi-Fi methods need SDKManager.init to have
 * stored the activity.
 */
package com.lorletec.tv.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.util.UUID;

public class DeviceInfoUtil {
    /**
     * The Wi-Fi IP, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) return "";
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public static String getWifiName() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        // Android reports SSIDs in double quotes, which are removed here.
        return info == null ? "" : info.getSSID().replace("\"", "");
    }

    public static String getUniquePsuedoID() {
        // The same build fields always give the same name-based UUID, so the id stays stable
        // across runs but is shared by identical device models.
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) SDKManager.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
