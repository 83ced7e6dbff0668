/*
 * Thin wrappers over android.util.Log. The one-argument e logs under the fixed tag "glassactive";
 * the other methods log under the caller's tag.
 */
package com.dalravik.recognize.utils;

import android.util.Log;

public class L {
    private static final String TAG = "glassactive";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
