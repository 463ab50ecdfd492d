/*
 * Builds the full-screen connect screen: a background image, a QR code centred at half the screen
 * height, and the Wi-Fi name at the top right. The background first comes from a file path saved
 * in private preferences, or from a bundled image when none loads. A download request then runs
 * every time. On success it shows the new image, deletes the old file, and saves the new path. The
 * QR code encodes a scan URL with the device's local IP, the given port, the app key and the
 * screen size. A bundled QR image is used when encoding fails.
 */
package com.lorletec.tv.control.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.BitmapUtil;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.DeviceInfoUtil;
import com.lorletec.tv.util.QRCodeUtil;
import com.lorletec.tv.util.http.HttpCallBack;
import com.lorletec.tv.util.http.HttpHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description：Start screen with background, Wi-Fi name and connection QR code
 */
public class QrView extends RelativeLayout {

    /**
     * Preference file name and key that store the path of the last downloaded background.
     */
    private static final String DWB = "dwb";

    private static final String QR_BG = "qr_bg";

    /**
     * Called with appKey and channelCode from the SDK config.
     */
    private static String BG_URL = "http://api.sdkhost.example/gameboxer-api/QRCode/getPicture";

    private ImageView qrView;

    private ImageView bgView;

    private TextView wifiNameView;

    private SoftReference<Bitmap> bitmapSoftReference;

    public QrView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        bgView = new ImageView(getContext());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first so it draws beneath the QR code and the Wi-Fi label. It fills the parent.
        this.addView(bgView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        qrView = new ImageView(getContext());
        // Side of the square QR view: half the screen height, for example 1080 → 540x540.
        // createSetQr encodes at the same size.
        int sq = getResources().getDisplayMetrics().heightPixels;
        LayoutParams qrParam = new LayoutParams(sq / 2, sq / 2);
        qrParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(qrView, qrParam);

        addWifiView();
        loadBg();
        createSetQr(SDKManager.getInstance().getCurrentPort());
    }

    private void loadBg() {
        // Null on first run, so the bundled start image is used instead.
        String bgPath = getContext().getSharedPreferences(DWB, Context.MODE_PRIVATE).getString(QR_BG, null);
        boolean hasLoad = false;
        if (!TextUtils.isEmpty(bgPath)) {
            Bitmap bitmap = BitmapUtil.loadBgBitmap(bgPath);
            if (bitmap != null) {
                hasLoad = true;
                bitmapSoftReference = new SoftReference<>(bitmap);
                bgView.setImageBitmap(bitmapSoftReference.get());
            }
        }

        if (!hasLoad) {
            Drawable d = BitmapUtil.getStartImage();
            if (d == null) {
                DWBLOG.e("ruyou_welcome_tvbg_2_2_6.jpg not in /res/drabable/");
            } else {
                bgView.setBackground(d);
            }
        }

        // The request always runs, even when a cached background loaded, so a newer image can
        // replace it.
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SDKManager.getInstance().getConfigInfo().dwb_appkey);
        params.put("channelCode", SDKManager.getInstance().getConfigInfo().dwb_game_channel);
        HttpHelper.downloadFile(BG_URL, params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                // The result's "file" value is read as a local file path, loaded here and later
                // passed to File.
                String path = result.optString("file");
                if (!TextUtils.isEmpty(path)) {
                    Bitmap bitmap = BitmapUtil.loadBgBitmap(path);
                    if (bitmap != null) {
                        bitmapSoftReference = new SoftReference<>(bitmap);
                        // The view update goes through runOnUi so the ImageView is changed on the
                        // UI thread.
                        SDKManager.getInstance().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                bgView.setImageBitmap(bitmapSoftReference.get());
                            }
                        });
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences(DWB, Context.MODE_PRIVATE);
                        String s = sharedPreferences.getString(QR_BG, null);
                        // The old file is deleted only when the saved path differs, so a download
                        // to the same path keeps its new file.
                        if (!path.equals(s)) {
                            if (s != null) {
                                File file = new File(s);
                                if (file.exists()) file.delete();
                            }
                        }
                        // commit() writes synchronously, so the next loadBg reads this path.
                        sharedPreferences.edit().putString(QR_BG, path).commit();
                    }
                }
            }

            // On error nothing changes, and the cached or bundled background stays.
            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void addWifiView() {
        wifiNameView = new TextView(getContext());
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // Label width is 16.5% of the screen width, and its top margin is 6% of the height. For
        // 1920x1080 that gives 316px and 64px, with 20px on the right.
        LayoutParams params = new LayoutParams((int) (w * 0.165f), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int margin = (int) (0.06f * h);
        params.setMargins(0, margin, 20, 0);
        Drawable d = BitmapUtil.getDrawable("ruyou_wifi");
        // setCompoundDrawables draws with the bounds it is given, so they are set to the icon's
        // own size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        wifiNameView.setCompoundDrawables(d, null, null, null);
        wifiNameView.setTextSize(18);
        wifiNameView.setLines(1);
        // Long network names lose their middle and keep the start and end visible.
        wifiNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        wifiNameView.setTextColor(Color.WHITE);
        String wifiName = DeviceInfoUtil.getWifiName();
        wifiNameView.setText(wifiName);
        this.addView(wifiNameView, params);
    }

    private void createSetQr(int port) {
        Bitmap bitmap;
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        String ip = DeviceInfoUtil.getLocalIpAddress();
        StringBuilder sb = new StringBuilder();
        // The query carries ip, port, appkey, width and height. For example, port 8080 on a
        // 1920x1080 screen adds port=8080, width=1920 and height=1080.
        sb.append("http://scan.sdkhost.example");
        sb.append("?");
        sb.append("&ip=");
        sb.append(ip);
        sb.append("&port=");
        sb.append(port);
        sb.append("&appkey=");
        sb.append(SDKManager.getInstance().getConfigInfo().dwb_appkey);
        sb.append("&width=");
        sb.append(w);
        sb.append("&height=");
        sb.append(h);
        try {
            // A null bitmap or a WriterException both fall back to the bundled QR image, set as
            // the view background.
            bitmap = QRCodeUtil.createQRCode(sb.toString(), h / 2);
            if (bitmap != null) {
                qrView.setImageBitmap(bitmap);
                qrView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A white backing around the stretched code keeps it readable over the background
                // image.
                qrView.setBackgroundColor(Color.WHITE);
            } else {
                qrView.setBackground(BitmapUtil.getQR());
            }
        } catch (WriterException e) {
            qrView.setBackground(BitmapUtil.getQR());
        }
    }
}
