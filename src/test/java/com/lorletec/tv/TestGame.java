package com.lorletec.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletec.tv.control.sdk.QrView;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.http.HttpUtil;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameboxer.api.GameboxerServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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

    /** The start screen shown over the activity, or null. */
    public static QrView startScreen(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (View view : views) if (view instanceof QrView) return (QrView) view;
        return null;
    }

    /** The text of the start screen's QR code. */
    public static String qrText(QrView screen) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.getChildAt(1)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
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
