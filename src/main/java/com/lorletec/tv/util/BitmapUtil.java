/*
 * Loads images bundled in the host app, resolving each name against the package of the activity
 * held by SDKManager, so an activity must be set before any call. Each drawable getter returns
 * null when the name has no resource. loadBgBitmap decodes an image file from a path instead.
 */
package com.lorletec.tv.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.lorletec.tv.sdk.core.manager.SDKManager;

public class BitmapUtil {
    public static Bitmap getMouse(){
        Activity activity = SDKManager.getInstance().getActivity();
        // getResourceId resolves against the same activity package. A missing ruyou_mouse drawable
        // yields identifier 0 and a null result, not an exception.
        int mouse_icon_id = ResourceUtil.getResourceId("drawable","ruyou_mouse");
        if(mouse_icon_id>0){
           return BitmapFactory.decodeResource(activity.getResources(), mouse_icon_id);
        }
        return null;
    }
    public static Drawable getStartImage(){
        Activity activity = SDKManager.getInstance().getActivity();
        int id = activity.getResources().getIdentifier("ruyou_welcome_tvbg_2_2_6",
                "drawable", activity.getPackageName());
        if(id>0){
            // Uses the theme-less Resources.getDrawable(int), which still resolves the identifier
            // found above.
            return activity.getResources().getDrawable(id);
        }
        return null;
    }

    /**
     * Generic form of the named getters; a name with no drawable gives null.
     */
    public static Drawable getDrawable(String name) {
        Activity activity = SDKManager.getInstance().getActivity();
        int id = activity.getResources().getIdentifier(name,
                "drawable", activity.getPackageName());
        if(id>0){
            return activity.getResources().getDrawable(id);
        }
        return null;
    }

    public static Drawable getQR() {
        Activity activity = SDKManager.getInstance().getActivity();
        int id = activity.getResources().getIdentifier("ruyou_qr",
                "drawable", activity.getPackageName());
        if(id>0){
            return activity.getResources().getDrawable(id);
        }
        return null;
    }
    public static Bitmap loadBgBitmap(String path) {
        // BitmapFactory returns null when the file is missing or can't be decoded as an image.
        return BitmapFactory.decodeFile(path);
    }

}
