/*
 * Tests the Unity plugin bridge inside a Robolectric-built Unity host activity. Each test calls
 * `game()` to register the plugin and a listener name, then drives the plugin's static entry
 * points (logging, photos, RSA signing, Alipay and WeChat ordering, clipboard, APK install,
 * message dialogs). Replies to the game's scripts are read back from the list that the
 * `UnityPlayer` stub records. Payments are watched through the `PayTask` and `WXAPIFactory` stubs,
 * whose static state each test resets.
 */
package com.melvetia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lorletec.tv.TestGame;
import com.melvetia.core.aliapi.SignUtils;
import com.melvetia.core.view.PhotoActivity;
import com.melvetia.qp.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {
    static final String LISTENER = "PluginListener";

    /**
     * Clearing after `Initialize` and `setListener` means any message that `last()` finds
     * afterwards was caused by the test itself, not by setup.
     */
    static UnityPlayerNativeActivity game() {
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        UnityPluginManager.Initialize(activity);
        UnityPluginManager.setListener(LISTENER);
        UnityPlayer.messages.clear();
        return activity;
    }

    /** The last message the listener got by that method, or null. */
    static String last(String method) {
        // The recorded list is a synchronized list that pay threads may still append to, so
        // iterating it needs its own lock. Walking it from the end returns the newest match.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                if (m[0].equals(LISTENER) && m[1].equals(method)) return m[2];
            }
        }
        return null;
    }

    @Test
    public void listenerGetsLogsAndEmptyNameKeepsIt() {
        game();
        // The log below still reaches `PluginListener`, as `last()` only matches that name, so an
        // empty name leaves the previous listener in place.
        UnityPluginManager.setListener("");
        UnityPluginManager.setDebugMode(true);
        assertTrue(UnityPluginManager._debug);
        assertEquals("PluginLog(setDebugMode:true)", last("OnPushLog"));
        UnityPluginManager.setListener("Other");
        UnityPluginManager.PrintLog("hello");
        // `last()` only matches `LISTENER`, so the newest raw entry is read here to prove the log
        // now goes to `Other`.
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Other|OnPushLog|PluginLog(hello)", String.join("|", m));
        assertEquals("com.melvetia.qp", UnityPluginManager.GetPackageName());
    }

    static PhotoActivity openPhoto(Activity game, boolean camera, String path) {
        if (camera) UnityPluginManager.OpenCamera(path);
        else UnityPluginManager.OpenPhoto(path);
        // This pops the intent that `OpenCamera` or `OpenPhoto` started from the game activity. A
        // second call for the next photo gets only the newer intent.
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        // Building the activity from that intent hands it the target path the plugin was given.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        return photo;
    }

    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A filled bitmap gives the camera and decode paths real pixels. The widths 8 and 5 tell
        // the two saved files apart.
        b.eraseColor(0xff3366cc);
        return b;
    }

    @Test
    public void photoFromCameraOrGalleryIsSavedAndUnityTold() throws Exception {
        Activity game = game();
        // A `nanoTime` suffix keeps files from earlier runs from satisfying the existence and
        // decode checks.
        File dir = new File(System.getProperty("java.io.tmpdir"), "photos" + System.nanoTime());

        String shot = new File(dir, "shot.jpg").getPath();
        PhotoActivity photo = openPhoto(game, true, shot);
        photo.findViewById(R.id.takePhoto).performClick();
        Intent ask = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
        // The camera answers with a bitmap in the `data` extra; `receiveResult` feeds it to
        // `PhotoActivity`'s result handling, which must write it to `shot` and report the path.
        shadowOf(photo).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("data", picture(8, 6)));
        Bitmap saved = BitmapFactory.decodeFile(shot);
        assertEquals(8, saved.getWidth());
        assertEquals(shot, last("OnPhotoMsg"));
        assertTrue(photo.isFinishing());

        String picked = new File(dir, "picked.jpg").getPath();
        photo = openPhoto(game, false, picked);
        photo.findViewById(R.id.selectPhoto).performClick();
        ask = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ask.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ask.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(5, 4).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow content resolver only serves streams registered for a URI. The picked 5×4
        // image is therefore PNG bytes behind a fake media URI, and it is expected back as a
        // 5-pixel-wide file at `picked.jpg`.
        shadowOf(photo.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(photo).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(5, BitmapFactory.decodeFile(picked).getWidth());
        assertEquals(picked, last("OnPhotoMsg"));

        // Cancel, and a camera that answers nothing, close it with nothing saved.
        UnityPlayer.messages.clear();
        // One path serves both failure cases, so the closing checks prove neither cancel nor an
        // empty camera result wrote it or told Unity.
        String none = new File(dir, "none.jpg").getPath();
        photo = openPhoto(game, false, none);
        photo.findViewById(R.id.cancle).performClick();
        assertTrue(photo.isFinishing());
        photo = openPhoto(game, true, none);
        photo.findViewById(R.id.takePhoto).performClick();
        // A cancelled capture carries no data intent at all, so the activity must finish without
        // touching a null extra.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertFalse(new File(none).exists());
        assertNull(last("OnPhotoMsg"));
    }

    @Test
    public void signUtilsSignsWithSha1Rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // `SignUtils` is handed the PKCS#8 private key as Base64, and its Base64 result is checked
        // with `SHA1withRSA` over the same UTF-8 bytes.
        String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
        String sign = SignUtils.sign("partner=\"p\"&total_fee=\"1.00\"", key);
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(keys.getPublic());
        verify.update("partner=\"p\"&total_fee=\"1.00\"".getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));

        // The plugin's own configured key is expected to give an empty signature, which matches
        // the `sign=""` that the Alipay test finds in the pay string.
        assertEquals("", SignUtils.sign("x", UnityPluginManager.getRSA_PRIVATE()));
    }

    /**
     * Builds the server's order reply with `extra` spliced in as raw JSON, not as a string. For
     * example, `order("ok","wx_app","{}")` gives
     * `{"error_code":"ok","order_id":"Q42","source_type":"wx_app","extra":{}}`.
     */
    static String order(String error, String type, String extra) {
        return "{\"error_code\":\"" + error + "\",\"order_id\":\"Q42\",\"source_type\":\"" + type + "\",\"extra\":" + extra + "}";
    }

    /**
     * Field mapping seen in the pay string below: partner fills both `partner` and `seller_id`,
     * `order_no` becomes `out_trade_no`, and `amount` becomes `total_fee`.
     */
    static final String ALI = "{\"partner\":\"2088P\",\"notify_url\":\"http://127.0.0.1/n\",\"order_no\":\"Q42\","
            + "\"amount\":\"6.00\",\"subject\":\"Gold\",\"body\":\"60 gold\"}";

    @Test
    public void orderPayRejectsServerErrorAndAlipayWithoutPartner() {
        game();
        UnityPluginManager.OrderPay(order("fail", "ali_app", ALI));
        // Index 1 is the second message since `game()` cleared the list, so `OrderPay` sends one
        // message before this error log.
        assertEquals("PluginLog(OrderPay:服务器订单错误)", UnityPlayer.messages.get(1)[2]);

        // Only the partner value contains `2088P`, so this empties just the partner. That must
        // raise the configuration warning and send no pay result.
        UnityPluginManager.OrderPay(order("ok", "ali_app", ALI.replace("2088P", "")));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("警告", shadowOf(warning).getTitle().toString());
        assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", shadowOf(warning).getMessage().toString());
        assertNull(last("OnPayResult"));
    }

    @Test
    public void alipayOrderIsSignedPaidAndResultSentToUnity() throws Exception {
        game();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Both the `PayTask` stub and the `UnityPlayer` stub print, so capturing stdout exposes
        // the exact order string passed to `pay`; the `finally` restores it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            UnityPluginManager.OrderPay(order("ok", "ali_app", ALI));
            // The result arrives from another thread, so `waitFor` idles the main looper up to 500
            // times, 10 ms apart, until `OnPayResult` appears.
            TestGame.waitFor(() -> last("OnPayResult") != null);
            // The `PayTask` stub answers `resultStatus={6001}` while unpaid, and the plugin
            // forwards that status as `error_code`.
            assertEquals("{\"source_type\":\"ali_app\",\"error_code\":\"6001\",\"order_id\":\"Q42\"}", last("OnPayResult"));
            String pay = printed.toString("UTF-8");
            assertTrue(pay, pay.contains("PayTask.pay(partner=\"2088P\"&seller_id=\"2088P\"&out_trade_no=\"Q42\"&subject=\"Gold\""
                    + "&body=\"60 gold\"&total_fee=\"6.00\"&notify_url=\"http://127.0.0.1/n\"&service=\"mobile.securitypay.pay\""));
            assertTrue(pay, pay.contains("&sign=\"\"&sign_type=\"RSA\")"));

            UnityPlayer.messages.clear();
            // With paid set, the stub answers status 9000, which the plugin reports as `ok`. The
            // flag is static, hence the reset in `finally`.
            PayTask.setPaid(true);
            UnityPluginManager.OrderPay(order("ok", "ali_app", ALI));
            TestGame.waitFor(() -> last("OnPayResult") != null);
            assertEquals("{\"source_type\":\"ali_app\",\"error_code\":\"ok\",\"order_id\":\"Q42\"}", last("OnPayResult"));
        } finally {
            PayTask.setPaid(false);
            System.setOut(out);
        }
    }

    @Test
    public void wechatPayRequestIsSentAndRefusalReported() {
        game();
        // `sent` is static and outlives tests, so `get(0)` below would otherwise see an older
        // request.
        WXAPIFactory.sent.clear();
        UnityPluginManager.OrderPay(order("ok", "wx_app", "{\"partnerid\":\"P1\",\"prepayid\":\"WX9\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"S\"}"));
        assertEquals(UnityPluginManager.getWxAppId(), WXAPIFactory.registeredAppId);
        PayReq req = (PayReq) WXAPIFactory.sent.get(0);
        assertEquals(UnityPluginManager.getWxAppId() + "|P1|WX9|n|1700000000|Sign=WXPay|S", String.join("|", req.appId,
                req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
        // The stub's `sendReq` returns `takesRequests`, false unless set, so the refusal is
        // reported as `send_failed` without any waiting.
        assertEquals("{\"source_type\":\"wx_app\",\"error_code\":\"send_failed\",\"order_id\":\"Q42\"}", last("OnPayResult"));
    }

    @Test
    public void clipboardInstallAndMessage() {
        UnityPlayerNativeActivity game = game();
        assertTrue(UnityPluginManager.CopyTextToClipboard("invite 8842"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 8842", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String apk = new File(System.getProperty("java.io.tmpdir"), "update.apk").getPath();
        // The test never creates the APK file; only the view intent's action, file URI and package
        // MIME type are checked.
        assertTrue(UnityPluginManager.InstallApk(apk));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(apk)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        UnityPluginManager.ShowMsgAndQuit("维护中", "提示", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("维护中", shadowOf(dialog).getMessage().toString());
        // With the quit flag false, the neutral button must leave the game running. `idle()` runs
        // any work the click posted before checking.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestGame.idle();
        assertFalse(game.isFinishing());
        // With the quit flag true, the same button must finish the game activity.
        UnityPluginManager.ShowMsgAndQuit("请更新", "更新", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestGame.idle();
        assertTrue(game.isFinishing());
    }
}
