/*
 * Shows a cursor image in an overlay window over the SDK activity and turns remote scroll, click
 * and two-finger input into cursor moves and injected touch events. The cursor position lives in
 * cpx/cpy. Scroll offsets are scaled by factors from Resolution() and added to an anchor
 * (positionx/positiony), and the result is clamped to the screen. Two-finger gestures switch
 * moveScroll from moving the cursor to injecting touch moves. All window changes are posted as
 * message codes to a handler on the activity's main looper. A delayed runnable hides the cursor
 * five seconds after flyMouseEvent(1) or a two-finger release, unless new input cancels it.
 */
package com.lorletec.tv.control.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.util.BitmapUtil;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.DensityUtil;
import com.lorletec.tv.util.InjectEventManager;

/**
 * Description：response for fly mouse
 */
@SuppressLint("Recycle")
public class FlyMouseView {

    private WindowManager mWM;

    private Bitmap mouse_icon;

    private int Width;

    private int Height;

    private Display display;

    private WindowManager.LayoutParams mParams;

    /**
     * cpx/cpy hold the current cursor position in pixels. positionx/positiony hold the anchor that
     * scroll offsets are added to.
     */
    private float cpx, cpy, positionx, positiony;

    /**
     * Scroll offset after scaling by percentW, kept from the last move.
     */
    private float pressx;

    private float pressy;

    /**
     * Last raw scroll offset. Touch moves and releases are injected at the cursor plus this
     * offset.
     */
    private float scrx, scry;

    private float x, y;

    /**
     * Pixels per input unit, set by Resolution(). They default to 0, so until then a scroll leaves
     * the cursor at its anchor.
     */
    private float percentW, percentH;

    private ImageView ivCursor = null;

    /**
     * True between a pointer down and a pointer up from setFlagMoveScroll. While true, moveScroll
     * injects touch moves instead of moving the cursor.
     */
    private boolean instrdown = false;

    /**
     * Clamp margin: the cursor may go to Width or Height minus this value, a third of the icon
     * window's side.
     */
    private int flyMouseIconHeight;

    /**
     * Written only by the handler on the main looper. It decides whether layout updates are
     * applied and whether a pending hide gets cancelled.
     */
    boolean isShowing = false;

    /**
     * A single instance is kept so handler.removeCallbacks can cancel a hide that was posted
     * earlier.
     */
    private Runnable disableFlyMouse = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Field initializers run before the constructor, so SDKManager must already hold an activity
     * when this object is created.
     */
    private UIHandler handler = new UIHandler(SDKManager.getInstance().getActivity().getMainLooper());

    public FlyMouseView() {
        init(SDKManager.getInstance().getActivity());
    }

    float statusBarHeight;

    /**
     * Builds a 40dp square overlay at the screen centre and adds it to the window manager right
     * away. For example, 1920x1080 gives cpx=960 and cpy=540, and at 80px per side the clamp
     * margin is 26. The visible frame's top is stored as statusBarHeight to offset click
     * coordinates. A missing cursor icon only shows a toast, and show requests then do nothing.
     */
    public boolean init(Activity activity) {
        mouse_icon = BitmapUtil.getMouse();
        display = activity.getWindowManager().getDefaultDisplay();
        mWM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ivCursor = new ImageView(activity);
        Width = display.getWidth();
        Height = display.getHeight();
        if (mouse_icon == null) SDKManager.getInstance().showToast("飞鼠图片没有！");
        mParams = new WindowManager.LayoutParams();
        mParams.height = DensityUtil.dip2px(activity, 40);
        flyMouseIconHeight = mParams.height / 3;
        mParams.width = mParams.height;
        mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        cpx = Width / 2;
        cpy = Height / 2;
        mParams.x = (int) cpx;
        mParams.y = (int) cpy;
        Rect rect = new Rect();
        Window win = activity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        mWM.addView(ivCursor, mParams);
        return true;
    }

    /**
     * response fly mouse event
     *
     * @param flag_fly
     */
    public void flyMouseEvent(int flag_fly) {
        // Fixes the clamped current position as the anchor, so later moveScroll offsets count from
        // where the cursor is now.
        updateFlyMouseXY();
        // Cancels any pending hide. Code 0 shows the cursor, and code 1 schedules a hide after
        // five seconds.
        if (isShowing) handler.removeCallbacks(disableFlyMouse);
        instrdown = false;
        if (flag_fly == 0) handler.sendEmptyMessage(2);
        else if (flag_fly == 1) disableFlyMouse();
    }

    /**
     * Clamps the cursor into [0, Width - margin] x [0, Height - margin] and stores the result as
     * the anchor, without moving the view.
     */
    private void updateFlyMouseXY() {
        positionx = cpx;
        positiony = cpy;
        if (positionx < 0) {
            if (positiony < 0) {
                positionx = 0;
                positiony = 0;
            } else if (positiony > Height - flyMouseIconHeight) {
                positionx = 0;
                positiony = Height - flyMouseIconHeight;
            } else {
                positionx = 0;
            }
        } else if (positionx > Width - flyMouseIconHeight) {
            if (positiony < 0) {
                positionx = Width - flyMouseIconHeight;
                positiony = 0;
            } else if (positiony > Height - flyMouseIconHeight) {
                positionx = Width - flyMouseIconHeight;
                positiony = Height - flyMouseIconHeight;
            } else {
                positionx = Width - flyMouseIconHeight;
            }
        } else {
            if (positiony < 0) {
                positiony = 0;
            } else if (positiony > Height - flyMouseIconHeight) {
                positiony = Height - flyMouseIconHeight;
            }
        }
    }

    /**
     * move scroll
     *
     * @param srx
     * @param sry
     * @param finger_num 手指数量
     */
    public void moveScroll(float srx, float sry, int finger_num) {
        // The offsets are taken as cumulative from the anchor, not as step deltas.
        this.scrx = srx;
        this.scry = sry;
        if (instrdown) {
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_MOVE, (cpx + scrx), (cpy + scry), finger_num);
        } else {
            flyMouseMove(srx, sry);
        }
        // Input that arrives while the cursor is visible keeps it up by cancelling the pending
        // hide. Otherwise the cursor is shown.
        if (isShowing) handler.removeCallbacks(disableFlyMouse);
        else handler.sendEmptyMessage(2);
    }

    /*
     * move to some place
     * @param x
     * @param y
     */
    public void moveTo(int x, int y) {
        // With a zero offset, flyMouseMove places the cursor exactly at (x, y), clamped to the
        // screen.
        this.positionx = x;
        this.positiony = y;
        flyMouseMove(0, 0);
    }

    /**
     * Cursor = anchor + scaled offset, clamped. Example: Width 1920, margin 26, anchor x 1800,
     * percentW 2, x 60 gives 1920, which clamps to 1894. The new position is posted as message 0,
     * which the handler applies only while the cursor is visible.
     */
    private void flyMouseMove(float x, float y) {
        pressx = percentW * x;
        pressy = percentH * y;
        cpx = positionx + pressx;
        cpy = positiony + pressy;
        if (cpx < 0) {
            if (cpy < 0) {
                cpx = 0;
                cpy = 0;
            } else if (cpy > Height - flyMouseIconHeight) {
                cpx = 0;
                cpy = Height - flyMouseIconHeight;
            } else {
                cpx = 0;
            }
        } else if (cpx > Width - flyMouseIconHeight) {
            if (cpy < 0) {
                cpx = Width - flyMouseIconHeight;
                cpy = 0;
            } else if (cpy > Height - flyMouseIconHeight) {
                cpx = Width - flyMouseIconHeight;
                cpy = Height - flyMouseIconHeight;
            } else {
                cpx = Width - flyMouseIconHeight;
            }
        } else {
            if (cpy < 0) {
                cpy = 0;
            } else if (cpy > Height - flyMouseIconHeight) {
                cpy = Height - flyMouseIconHeight;
            }
        }
        if (ivCursor != null) {
            mParams.x = (int) cpx;
            mParams.y = (int) cpy;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Maps the sender's input range to screen pixels. Example: Width 1920 with percentWidth 960
     * gives 2 pixels per unit.
     */
    public void Resolution(float percentWidth, float percentHeight) {
        percentW = Width / percentWidth;
        percentH = Height / percentHeight;
    }

    /**
     * click
     */
    public void mouseClick() {
        // Turns the cursor position into a click point. Inside the screen, both axes move 2px
        // toward the origin, and y gets statusBarHeight added. For example, cursor (500, 300) with
        // a status bar of 0 clicks at (498, 298). Points within 2px of an edge snap to 0.
        x = cpx;
        y = cpy;
        if (x <= 2 && x >= 0) {
            if (y <= 2) {
                x = 0;
                y = 0;
            } else if (y <= Height && y > 2) {
                x = 0;
                y = y - 2 + statusBarHeight;
            } else if (y > Height) {
                x = 0;
                y = Height - ivCursor.getMeasuredHeight() - 2;
            }
        } else if (x <= Width && x > 2) {
            if (y <= 2) {
                x -= 2;
                y = 0;
            } else if (y < Height && y > 2) {
                x -= 2;
                y = y - 2 + statusBarHeight;
            } else if (y > Height) {
                x -= 2;
                y = Height - ivCursor.getMeasuredHeight() - 2;
            }
        } else if (x > Width) {
            if (y <= 2) {
                x = Width - ivCursor.getMeasuredWidth() - 2;
                y = 0;
            } else if (y < Height && y > 2) {
                x = Width - ivCursor.getMeasuredWidth() - 2;
                y = y - 2 + statusBarHeight;
            } else if (y > Height) {
                x = Width - ivCursor.getMeasuredWidth() - 2;
                y = Height - ivCursor.getMeasuredHeight() - 2;
            }
        }
        InjectEventManager.getInstance().mouseClick(x, y);
    }

    /**
     * Touch screen state
     *
     * @param action_state 触摸屏状态
     */
    public void setFlagMoveScroll(int action_state, int finger_num) {
        // A second pointer going down starts a touch: ACTION_DOWN is injected 15px up and left of
        // the cursor, and touch mode turns on for later moves.
        if (action_state == MotionEvent.ACTION_POINTER_DOWN) {
            instrdown = true;
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_DOWN, (cpx - 15), (cpy - 15), finger_num);
        } else if (action_state == MotionEvent.ACTION_POINTER_UP) {
            // The release is injected at the last moved point, and the cursor hide is scheduled.
            instrdown = false;
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_UP, (cpx + scrx), (cpy + scry), finger_num);
            disableFlyMouse();
        }
    }

    /**
     * Removal runs on the main looper, so the method returns before the view is gone. It returns
     * false in every case.
     */
    public boolean removeMouseView() {
        handler.sendEmptyMessage(1);
        return false;
    }

    /**
     * Posts the hide runnable with a 5000 ms delay. The runnable then sends message 3.
     */
    private void disableFlyMouse() {
        handler.postDelayed(disableFlyMouse, 5000);
    }

    /**
     * All cursor window changes go through these message codes, so the view is only
     * touched on the activity's main thread: 0 applies mParams, 1 removes the view and recycles
     * the icon, 2 shows and 3 hides.
     */
    class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://move
                    if (isShowing) {
                        try {
                            mWM.updateViewLayout(ivCursor, mParams);
                        } catch (Exception e) {
                            DWBLOG.e("mWM.updateViewLayout(ivCursor, mParams):" + e.getMessage());
                        }
                    }
                    break;
                // The icon is recycled and set to null even if removal throws. After this, message
                // 2 can no longer show the cursor.
                case 1://removeView
                    try {
                        mWM.removeViewImmediate(ivCursor);
                    } catch (Exception e) {
                        DWBLOG.e("mWM.removeViewImmediate(ivCursor, mParams):" + e.getMessage());
                    } finally {
                        if (mouse_icon != null) {
                            mouse_icon.recycle();
                            mouse_icon = null;
                        }
                    }
                    break;
                case 2://show
                    if (mouse_icon != null) {
                        isShowing = true;
                        ivCursor.setImageBitmap(mouse_icon);
                        ivCursor.setVisibility(View.VISIBLE);
                        // After a visibility change, the current mParams are applied again.
                        // Message 0 only does this while isShowing is true.
                        sendEmptyMessage(0);
                    }
                    break;
                case 3:
                    isShowing = false;
                    ivCursor.setVisibility(View.GONE);
                    sendEmptyMessage(0);
                    break;
            }
        }
    }
}
