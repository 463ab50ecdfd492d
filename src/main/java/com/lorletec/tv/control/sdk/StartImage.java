package com.lorletec.tv.control.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lorletec.tv.sdk.core.manager.SDKManager;

/**
 * 开始icon
 */
public class StartImage {

    private WindowManager mWM;

    private View qrView;

    private WindowManager.LayoutParams mParams;

    public boolean show() {
        RemoveImage();
        Activity activity = SDKManager.getInstance().getActivity();
        mWM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // A new QrView per call. The view of an earlier show() was removed above.
        qrView = new QrView(activity);
        mParams = new WindowManager.LayoutParams();
        // The full-screen overlay does not take focus, so key input stays with the activity, and
        // it matches the parent in width and height.
        mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.x = 0;
        mParams.y = 0;
        mWM.addView(qrView, mParams);
        return true;
    }

    public boolean RemoveImage() {
        // Does nothing if show() has not run yet or the view is removed already.
        if (mWM != null && qrView != null) {
            mWM.removeViewImmediate(qrView);
            qrView = null;
        }
        return true;
    }

}
