/*
 * Stand-in for the GameAnalytics SDK: keeps the build and the game key it was started with;
 * nothing goes to GameAnalytics.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

public class GameAnalytics {

    public static boolean infoLog;
    public static boolean verboseLog;
    public static String build;
    public static String gameKey;

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureBuild(String buildName) {
        build = buildName;
    }

    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
    }
}
