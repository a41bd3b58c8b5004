/*
 * Initializes the GameAnalytics SDK from an activity, gated by a public static switch and by the
 * GA_KEY and GA_SECRET meta-data. Each failed precondition returns early with a debug log.
 * Otherwise the build is tagged with the app's version name before the SDK is initialized with the
 * key pair.
 */
package com.pelvodex.cardgame.data.analysis.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.DeviceUtil;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsPla {
    /**
     * Defaults to true; other code can set it to false before initSDK runs to skip initialization,
     * since it is read only on entry.
     */
    public static boolean analySwitch = true;

    /**
     * 初始化游戏分析
     */
    public static void initSDK(Activity activity) {
        if (!analySwitch) {
            if (DLog.isDebug()) {
                DLog.d("GameAnalytics can not init, beacause switch is off!");
            }
            return;
        }
        if(activity == null){
            if (DLog.isDebug()) {
                DLog.e("GameAnalytics init error, activity is null");
            }
            return;
        }
        String key = SystemUtils.getMetaDataInApp("GA_KEY");
        String secret = SystemUtils.getMetaDataInApp("GA_SECRET");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            if (DLog.isDebug()) {
                DLog.e("GameAnalytics init error, key or sectet is null");
            }
            return;
        }
        try {
            if (DLog.isDebug()) {
                // SDK info and verbose logging follow the app's debug flag.
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            // The build is configured before initializeWithGameKey, so the version name is already
            // set when the SDK starts.
            GameAnalytics.configureBuild(DeviceUtil.getVersionName(AppStart.mApp));
            GameAnalytics.initializeWithGameKey(activity, key, secret);
        } catch (Exception e) {
            // Exceptions from configuration or initialization are logged and swallowed.
            DLog.e(e);
        }
    }
}
