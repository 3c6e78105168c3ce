/*
 * Writes info lines under one tag; String.valueOf turns a null message into "null".
 */
package com.sl.sellmachine.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "sellmachine";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
