/*
 * Stand-in for Umeng's UMConfigure: keeps how it was initialised; nothing goes to Umeng.
 */
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Both init overloads only store their arguments and drop pushSecret, so no Umeng SDK ever starts.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean logEnabled;

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
    }

    public static void init(Context context, int type, String pushSecret) {
        deviceType = type;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
