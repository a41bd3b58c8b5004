/*
 * Starts the Facebook SDK and activates its app-event logging when the FACEBOOK_SWITCH meta-data
 * is true, using the application held in AppStart.mApp; it is meant to run during application
 * creation, after that field is set.
 */
package com.pelvodex.cardgame.data.analysis.platform;

import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookPla {
    /**
     * 必须在application onCreate 中运行
     */
    public static void applicationOnCreate() {
        boolean facebookSwitch = SystemUtils.getMetaDataBoolean("FACEBOOK_SWITCH");
        if (DLog.isDebug()) {
            DLog.d("FacebookPla switch==>" + facebookSwitch);
        }
        if (facebookSwitch) {
            // A null application only logs an error, and initialization exceptions are logged and
            // swallowed, so startup continues either way.
            if (AppStart.mApp != null) {
                try {
                    FacebookSdk.sdkInitialize(AppStart.mApp);
                    AppEventsLogger.activateApp(AppStart.mApp);
                } catch (Exception e) {
                    DLog.e(e);
                }
            } else {
                DLog.e("appplication is null!!!");
            }
        }
    }
}
