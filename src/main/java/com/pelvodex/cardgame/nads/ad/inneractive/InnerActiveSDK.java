/*
 * Starts and tears down the InneractiveAdManager SDK once per process, guarded by the static
 * initialized flag. init first applies GDPR consent. It then initializes with the app ID from
 * AdConfigService only when AppStart.cache and AppStart.mApp are set and the ID is non-empty.
 * Every other path, including an exception from initialize, leaves initialized false, so a later
 * call tries again. destory clears the flag before destroying, so the next init runs in full.
 */
package com.pelvodex.cardgame.nads.ad.inneractive;

import android.text.TextUtils;

import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.utils.DLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class InnerActiveSDK {

    /**
     * Set true only after initialize returns without throwing. It is static, so every caller in
     * the process sees the same value.
     */
    protected static boolean initialized;

    public static void init() {
        if (initialized) {
            if (DLog.isDebug()) {
                DLog.d("InnerActiveSDK", "init", "inneractive", null, null, "inneractive had inited");
            }
            return;
        }
        // Consent is true only when both agreePolicy and confirm_gdpr are set. It is applied
        // before the app ID checks, so it is sent even when initialization is then skipped.
        if (Constant.agreePolicy && Constant.confirm_gdpr) {
            InneractiveAdManager.setGdprConsent(true);
        } else {
            InneractiveAdManager.setGdprConsent(false);
        }
        // Without AppStart.cache the method falls through to the failure branch and logs a failed
        // init.
        if (AppStart.cache != null) {
            String innerActiveAppID = AdConfigService.getInstance().innerActiveAppID;
            if (!TextUtils.isEmpty(innerActiveAppID)
                    && AppStart.mApp != null) {
                try {
                    if (DLog.isDebug()) {
                        DLog.d("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init innerActiveAppID: " + innerActiveAppID);
                    }
                    InneractiveAdManager.initialize(AppStart.mApp, innerActiveAppID);
                    if (DLog.isDebug()) {
                        InneractiveAdManager.setLogLevel(2);
                    }
                    initialized = true;
                    if (DLog.isDebug()) {
                        DLog.d("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init success");
                    }
                    return;
                } catch (Exception e) {
                    DLog.e("inneractive init erro", e);
                }
            }
        }
        initialized = false;
        if (DLog.isDebug()) {
            DLog.d("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init fail");
        }
    }

    public static void destory() {
        try {
            initialized = false;
            InneractiveAdManager.destroy();
        } catch (Exception e) {
            DLog.e("inneractive destroy erro", e);
        }
    }
}
