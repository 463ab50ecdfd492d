/*
 * Robolectric tests of login, logout, payment and phone binding, driven through the same
 * NativeHelper object GameManager holds, reached by reflection. Outcomes are checked in three
 * places: Unity calls recorded in UnityPlayer.messages as object, method and message; toasts and
 * dialogs; and the records of the test server from TestGame.server(). Each test begins with
 * TestGame.startUnity, and asynchronous results are awaited with TestGame.waitFor on a condition.
 */
package com.lorletec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.lorletec.tv.sdk.account.RegisterDialog;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.GameManager;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.PayUtil;
import com.melvetia.qp.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPayBindTest {

    /** The callback object the native side holds, as it calls it. */
    private static NativeHelper nativeSide() throws Exception {
        // Reads GameManager's private nativeHelper field, so tests call the very object
        // GameManager holds rather than a new one.
        Field field = GameManager.class.getDeclaredField("nativeHelper");
        field.setAccessible(true);
        return (NativeHelper) field.get(GameManager.getInstance());
    }

    /** The message of the last Unity call to method, or null. */
    private static String unity(String method) {
        synchronized (UnityPlayer.messages) {
            // Walks newest to oldest so the most recent call to method is returned, under the
            // list's own lock since other threads may add to it.
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                if (m[1].equals(method)) {
                    assertEquals("_DWB", m[0]);
                    return m[2];
                }
            }
        }
        return null;
    }

    private static JSONObject payAndWait(String secret, String orderId) throws Exception {
        // pay must return true here; the outcome only arrives later as an OnPayResult message.
        // Money 600 equals count 3 times unit price 200.
        assertTrue(PayUtil.pay(secret, "qp_mer", "金币", 600, 3, 200, orderId, "http://cb.example/notify", "c1"));
        // Waits for a result carrying this order id, because earlier payments in the run leave
        // their own OnPayResult messages in the list.
        TestGame.waitFor(() -> {
            String last = unity("OnPayResult");
            return last != null && last.contains("\"orderId\":\"" + orderId + "\"");
        });
        return new JSONObject(unity("OnPayResult"));
    }

    private static String login(String token, boolean isBind) throws Exception {
        // nanoTime gives each login a distinct uuid, so lookups in the server's user list find
        // only this login.
        String uuid = "u-" + System.nanoTime();
        nativeSide().onLogin(token, uuid, isBind);
        return uuid;
    }

    @Test
    public void loginKeepsAccountSubmitsUserAndTellsUnityLogoutClearsIt() throws Exception {
        TestGame.startUnity();
        SDKManager sdk = SDKManager.getInstance();
        String uuid = login("tok-login", false);

        assertTrue(sdk.isLogin());
        assertEquals(uuid, sdk.getCurrentAccount().uuid);
        assertFalse(sdk.getCurrentAccount().isBind);
        JSONObject login = new JSONObject(unity("OnLogin"));
        assertEquals("tok-login", login.getString("token"));
        assertEquals(uuid, login.getString("uid"));
        List<Map<String, String>> users = TestGame.server().users;
        // Waits for the server to record this uuid before reading it, since the submission can
        // land after onLogin returns.
        TestGame.waitFor(() -> users.stream().anyMatch(u -> uuid.equals(u.get("uuid"))));
        Map<String, String> user = users.stream().filter(u -> uuid.equals(u.get("uuid"))).findFirst().get();
        assertEquals("tok-login", user.get("accessToken"));
        assertEquals("T_qp_tv", user.get("channelCode"));

        nativeSide().onLogout("tok-login");
        assertEquals("tok-login", unity("OnLogout"));
        assertFalse(sdk.isLogin());
        assertNull(sdk.getCurrentAccount());
    }

    @Test
    public void payNeedsLoginAndReportsUnpaidOrRejectedOrderAsFailure() throws Exception {
        TestGame.startUnity();
        // Logs out first, so pay runs with no account whatever an earlier test left; pay then
        // returns false and only a toast is shown.
        nativeSide().onLogout("old");
        assertFalse(PayUtil.pay(TestGame.APP_SECRET, "qp_mer", "金币", 600, 3, 200, "o-none", "cb", "c"));
        TestGame.idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        String uuid = login("tok-pay", false);
        String orderId = "o-unpaid-" + System.nanoTime();
        assertTrue(PayUtil.pay(TestGame.APP_SECRET, "qp_mer", "金币", 600, 3, 200, orderId, "http://cb.example/notify", "c1"));
        // The progress dialog is already showing when pay returns, and must be hidden again once
        // the result arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestGame.waitFor(() -> unity("OnPayResult") != null && unity("OnPayResult").contains(orderId));
        JSONObject result = new JSONObject(unity("OnPayResult"));
        // Without PayTask.setPaid(true) the order is reported unpaid with returnCode 2, while the
        // order fields and the user's uuid are echoed back.
        assertEquals(2, result.getInt("returnCode"));
        assertEquals("支付失败", result.getString("msg"));
        assertEquals(uuid, result.getString("userId"));
        assertEquals("金币", result.getString("productName"));
        assertEquals(600, result.getInt("money"));
        assertEquals(3, result.getInt("productCount"));
        assertEquals(200, result.getInt("unitPrice"));
        assertEquals("http://cb.example/notify", result.getString("callback"));
        assertEquals("c1", result.getString("custom"));
        assertFalse(progress.isShowing());
        assertNull(GameManager.getInstance().getOderInfo(orderId));

        // A wrong app secret: the server refuses the order's sign, and Unity hears why.
        JSONObject refused = payAndWait("wrong_secret", "o-wrong-" + System.nanoTime());
        assertEquals(2, refused.getInt("returnCode"));
        assertEquals("sign error", refused.getString("msg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paidOrderNotifiesNativeAndOffersBindingOnlyOffTv() throws Exception {
        TestGame.startUnity();
        login("tok-paid", false);
        // stderr is captured because the paySuccessNotify call is seen there as a printed line;
        // stderr and the paid flag are restored in finally so later tests start unpaid.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        PayTask.setPaid(true);
        try {
            String onTv = "o-tv-" + System.nanoTime();
            JSONObject tv = payAndWait(TestGame.APP_SECRET, onTv);
            assertEquals(0, tv.getInt("returnCode"));
            assertEquals("SUCCESS", tv.getString("msg"));
            assertTrue(captured.toString().contains("native paySuccessNotify " + onTv));
            // On the TV channel a paid order offers no binding, so the latest dialog is still the
            // progress dialog.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            // Switching the configured channel to a phone one makes the next paid order open the
            // dialog holding the safebind button.
            SDKManager.getInstance().getConfigInfo().dwb_game_channel = "P_qp_phone";
            JSONObject phone = payAndWait(TestGame.APP_SECRET, "o-phone-" + System.nanoTime());
            assertEquals(0, phone.getInt("returnCode"));
            TestGame.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.safebind) != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            PayTask.setPaid(false);
            System.setErr(err);
        }
    }

    @Test
    public void bindDialogSendsCodeAndBindsPhoneButRefusesEmptyOrWrongInput() throws Exception {
        UnityPlayerNativeActivity activity = TestGame.startUnity();
        String uuid = login("tok-bind", false);
        RegisterDialog.showBindDialog(activity);
        TestGame.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.phone_num);
        EditText code = dialog.findViewById(R.id.sms_code);

        dialog.findViewById(R.id.getide).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A fresh 139-prefixed number each run, e.g. nanoTime ending 12345678 gives 13912345678,
        // so the server holds no earlier code or binding for it.
        String number = "139" + (System.nanoTime() % 100000000L);
        phone.setText(number);
        dialog.findViewById(R.id.safebind).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.getide).performClick();
        TestGame.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the test server issued for this number.
        String sms = TestGame.server().smsCode(number);

        // Prefixing x makes the code wrong; the refusal must leave the account unbound and the
        // server without a binding for this uuid.
        code.setText("x" + sms);
        dialog.findViewById(R.id.safebind).performClick();
        TestGame.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SDKManager.getInstance().getCurrentAccount().isBind);
        assertNull(TestGame.server().boundPhones.get(uuid));

        code.setText(sms);
        dialog.findViewById(R.id.safebind).performClick();
        // The correct code binds: the server maps the uuid to the number, the account becomes
        // bound, and the dialog closes asynchronously.
        TestGame.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(number, TestGame.server().boundPhones.get(uuid));
        assertTrue(SDKManager.getInstance().getCurrentAccount().isBind);
        TestGame.waitFor(() -> !dialog.isShowing());
    }
}
