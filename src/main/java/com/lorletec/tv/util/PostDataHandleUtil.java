/*
 * Picks out messages the SDK handles itself. A JSON object whose type is dwb_sdk is claimed and
 * returns true, and when its method is mouse_move_to the cursor moves to its x and y. Anything
 * else, including empty or non-JSON data, returns false and is left to the caller.
 */
package com.lorletec.tv.util;

import android.text.TextUtils;

import com.lorletec.tv.sdk.core.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHandleUtil {
    private static final String TYPE = "dwb_sdk";
    private static final String METHOD_MOUSE_MOVE_TO = "mouse_move_to";

    /**
     * 验证信息类型，处理内部可以处理的信息逻辑
     */
    public static boolean handleMsg(String data) {
        if (!TextUtils.isEmpty(data)) {
            //验证类型，验证方法，属性
            try {
                JSONObject object = new JSONObject(data);
                String type = object.optString("type");
                if (TYPE.equals(type)) {
                    String method = object.optString("method");
                    if (METHOD_MOUSE_MOVE_TO.equals(method)) {
                        // Missing or non-numeric x and y values read as 0.
                        int x = object.optInt("x");
                        int y = object.optInt("y");
                        ViewManager.getInstance().mouseMoveTo(x, y);
                    }

                    // Any dwb_sdk message counts as handled, even one with an unknown method,
                    // which is then dropped.
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return false;
    }
}
