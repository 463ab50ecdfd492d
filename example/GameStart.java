/*
 * The Unity game's part at its start, and no more. Run it with:
 *   mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric is the Android device here: the stand-in gameboxer-api server runs on loopback and
 * the device's Wi-Fi is set to loopback; then the game creates its activity, starts the SDK and
 * the Unity plug-in, and this prints the control port and what the start screen shows.
 */
import android.app.Activity;
import android.widget.TextView;

import com.lorletec.tv.TestGame;
import com.lorletec.tv.control.sdk.QrView;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.melvetia.core.UnityPluginManager;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        TestGame.server();
        TestGame.wifi("127.0.0.1", "QP-WiFi");
        Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

        // What the game does in its activity's onCreate:
        SDKManager.getInstance().init(game);
        UnityPluginManager.Initialize(game);

        TestGame.idle();
        QrView screen = TestGame.startScreen(game);
        System.out.println("control port: " + SDKManager.getInstance().getCurrentPort());
        System.out.println("start screen Wi-Fi name: " + ((TextView) screen.getChildAt(2)).getText());
        System.out.println("start screen QR code: " + TestGame.qrText(screen));
        TestGame.waitFor(() -> game.getSharedPreferences("dwb", 0).getString("qr_bg", null) != null);
        System.out.println("start screen background: " + game.getSharedPreferences("dwb", 0).getString("qr_bg", null));
    }
}
