/*
 * Static logging front that writes under the tag "SDK". One static flag, which starts false and
 * which setDebug changes for all callers, gates both d methods.
 */
package com.pelvodex.cardgame.utils;

import android.util.Log;

/**
 * SDK 日志：d 只在调试模式下输出，e 总是输出
 */
public final class DLog {

    private static final String TAG = "SDK";
    private static boolean debug = false;

    private DLog() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void d(String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * The three middle arguments are optional context; null ones are left out of the line.
     */
    public static void d(String className, String methodName, String a, String b, String c, String msg) {
        if (debug) {
            // Example: d("Ads", "load", "banner", null, "42", "ok") logs "Ads.load banner 42: ok".
            StringBuilder line = new StringBuilder().append(className).append('.').append(methodName);
            for (String part : new String[]{a, b, c}) {
                if (part != null) {
                    line.append(' ').append(part);
                }
            }
            Log.d(TAG, line.append(": ").append(msg).toString());
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String msg, Throwable e) {
        // Unlike the one-argument forms, msg reaches Log as given, without String.valueOf.
        Log.e(TAG, msg, e);
    }
}
