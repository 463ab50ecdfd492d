package com.lorletec.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.http.HttpUtil;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import gameboxer.api.GameboxerServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the tests share: the stand-in server on loopback, the device's Wi-Fi, and a game started
 * as the game itself starts the SDK.
 */
public class TestGame {
    public static final String APP_KEY = "qp_app_key";
    public static final String APP_SECRET = "qp_app_secret";
    private static GameboxerServer server;

    public static GameboxerServer server() throws Exception {
        if (server == null) {
            server = new GameboxerServer(APP_KEY, APP_SECRET);
            System.setProperty(HttpUtil.SERVER_PROPERTY, server.start());
        }
        return server;
    }

    /** Sets the device's Wi-Fi; ip null means no Wi-Fi address. */
    public static void wifi(String ip, String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Creates the game's activity on loopback Wi-Fi and starts the SDK in it. */
    public static <T extends Activity> T start(Class<T> game) throws Exception {
        server();
        wifi("127.0.0.1", "QP-WiFi");
        T activity = Robolectric.buildActivity(game).setup().get();
        SDKManager.getInstance().init(activity);
        idle();
        return activity;
    }

    public static UnityPlayerNativeActivity startUnity() throws Exception {
        return start(UnityPlayerNativeActivity.class);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
