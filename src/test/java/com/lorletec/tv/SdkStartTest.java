/*
 * Robolectric tests of SDK start-up with a Unity activity. A successful start reads the config,
 * opens a local server port, shows the QR start screen and caches a downloaded background. A start
 * without WiFi throws and shows a toast.
 */
package com.lorletec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.tv.control.sdk.QrView;
import com.lorletec.tv.sdk.core.engine.unity.UnityEngine;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void startReadsConfigStartsServerAndShowsStartScreen() throws Exception {
        UnityPlayerNativeActivity activity = TestGame.startUnity();
        SDKManager sdk = SDKManager.getInstance();

        assertEquals("qp_mch", sdk.getConfigInfo().dwb_mch_id);
        assertTrue(sdk.isTV());
        assertTrue(sdk.getEngineType() instanceof UnityEngine);
        int port = sdk.getCurrentPort();
        // Connecting and closing a socket shows something is listening on the port the SDK
        // reports.
        new Socket("127.0.0.1", port).close();

        QrView screen = TestGame.startScreen(activity);
        assertEquals("QP-WiFi", ((TextView) screen.getChildAt(2)).getText().toString());
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // The QR text carries the device IP, port, app key and the display's pixel size.
        assertEquals("http://scan.sdkhost.example?&ip=127.0.0.1&port=" + port + "&appkey=qp_app_key&width=" + w
                + "&height=" + h, TestGame.qrText(screen));

        // The background arrives asynchronously; its saved path appears in the dwb preferences
        // under qr_bg once the file exists.
        TestGame.waitFor(() -> activity.getSharedPreferences("dwb", 0).getString("qr_bg", null) != null);
        String background = activity.getSharedPreferences("dwb", 0).getString("qr_bg", null);
        assertTrue(new File(background).exists());
        Map<String, String> game = TestGame.server().games.get(TestGame.server().games.size() - 1);
        assertEquals(sdk.getHostInfo().imei, game.get("deviceId"));

        // The next start shows the downloaded background at once.
        UnityPlayerNativeActivity next = TestGame.startUnity();
        ImageView bg = (ImageView) TestGame.startScreen(next).getChildAt(0);
        assertNotNull(bg.getDrawable());
        assertEquals(192, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(next.getWindowManager())).getViews();
        // Starting again leaves exactly one QrView and one ImageView cursor among the window's
        // views.
        assertEquals("the earlier start screen is removed", 1, views.stream().filter(v -> v instanceof QrView).count());
        assertEquals("and the earlier cursor", 1, views.stream().filter(v -> v instanceof ImageView).count());
    }

    @Test
    public void startWithoutWifiShowsToastAndStops() throws Exception {
        TestGame.server();
        // With no WiFi the device has no IP, so init shows a toast and throws RuntimeException "ip
        // is null".
        TestGame.wifi(null, "none");
        UnityPlayerNativeActivity activity = org.robolectric.Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        RuntimeException stop = assertThrows(RuntimeException.class, () -> SDKManager.getInstance().init(activity));
        assertEquals("ip is null", stop.getMessage());
        assertEquals("请确定当前为WIFI网络环境！", ShadowToast.getTextOfLatestToast());
    }
}
