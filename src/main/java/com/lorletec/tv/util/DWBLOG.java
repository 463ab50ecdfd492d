/*
 * Writes SDK messages at error level under one tag; null logs as "null".
 */
package com.lorletec.tv.util;

import android.util.Log;

public class DWBLOG {
    private static final String TAG = "DWB";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
