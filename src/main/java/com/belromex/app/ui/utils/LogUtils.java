/*
 * Thin wrappers over android.util.Log that share one default tag; String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.belromex.app.ui.utils;

import android.util.Log;

/**
 * 日志工具, 转给 android.util.Log; 不带 tag 的方法使用统一的 TAG
 */
public class LogUtils {
    private static final String TAG = "belromex";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
