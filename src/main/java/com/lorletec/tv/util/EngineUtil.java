/*
 * Chooses the engine adapter for the game's activity. A Cocos2d-x activity or any NativeActivity
 * gets a CppEngine, a build that bundles the Unity player classes gets a UnityEngine, and anything
 * else gets a plain BaseEngine.
 */
package com.lorletec.tv.util;

import android.app.Activity;
import android.app.NativeActivity;

import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.sdk.core.engine.cpp.CppEngine;
import com.lorletec.tv.sdk.core.engine.unity.UnityEngine;

public class EngineUtil {
    private static final String ENGINE_WWW = "com.unity3d.player.WWW";

    private static final String ENGINE_UNITY3D = "com.unity3d.player.UnityPlayerNativeActivity";

    private static final String ENGINE_COCOS2DX = "org.cocos2dx.lib.Cocos2dxActivity";

    public static BaseEngine getBaseEngine(Activity activity) {
        // The checks run in order, so a Cocos2d-x activity wins over Unity and Unity wins over a
        // plain NativeActivity.
        return isCOCOS2DX(activity) ? new CppEngine() : isUnity3D(activity) ? new UnityEngine() : isCPP(activity) ? new CppEngine() : new BaseEngine();
    }

    private static boolean isCOCOS2DX(Activity activity) {
        try {
            // When the Cocos2d-x library is not packaged, Class.forName throws. That is logged and
            // treated as not Cocos2d-x.
            Class<?> clazz = Class.forName(ENGINE_COCOS2DX);
            if (clazz.isInstance(activity)) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only checks that both Unity classes are on the classpath. The activity itself is not tested,
     * so any app that bundles them counts as Unity.
     */
    private static boolean isUnity3D(Activity activity) {
        try {
            Class.forName(ENGINE_UNITY3D);
            Class.forName(ENGINE_WWW);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isCPP(Activity activity) {
        if (activity instanceof NativeActivity) {
            return true;
        }
        return false;
    }
}
