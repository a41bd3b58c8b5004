/*
 * Configures the AdColony SDK with the app and zone ids from AdConfigService and a GDPR setting
 * from the plugin flags. The shared Constant.adColonyInited flag guards entry and holds the
 * outcome. The ad adapters call initAd only when that flag is false.
 */
package com.pelvodex.cardgame.nads.ad.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdData;
import com.pelvodex.cardgame.nads.AdManager;
import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;

public class AdColonySDK {

    public static void initAd() {
        if (Constant.adColonyInited) {
            return;
        }
        // The flag is set before any work, so repeat calls return early. If an id is missing, the
        // method returns with the flag still true, and later calls skip setup.
        Constant.adColonyInited = true;
        boolean isEu = false;
        String eu;
        // Consent is "1" with GDPR required only when both flags are true; otherwise it is "0" and
        // not required.
        if (com.pelvodex.cardgame.plugin.Constant.agreePolicy && com.pelvodex.cardgame.plugin.Constant.confirm_gdpr) {
            eu = "1";
            isEu = true;
        } else {
            eu = "0";
        }
        String AD_COLONY_APP_ID = AdConfigService.getInstance().adcolonyAppId;
        String AD_COLONY_ZONE_ID = AdConfigService.getInstance().adcolonyZoneId;
        if (DLog.isDebug()) {
            DLog.d("AdColonySDK", "initAd", "adcolony", null, null, "adcolonyAppId = " + AD_COLONY_APP_ID + ", adcolonyZoneId = " + AD_COLONY_ZONE_ID);
        }
        if (TextUtils.isEmpty(AD_COLONY_APP_ID) || TextUtils.isEmpty(AD_COLONY_ZONE_ID)) {
            return;
        }
        // Zone ids are comma-separated, so "z1,z2" gives two ids.
        String[] zoneIds = AD_COLONY_ZONE_ID.split(",");
        try {
            AdColonyAppOptions appOptions = new AdColonyAppOptions().setGDPRConsentString(eu).setGDPRRequired(isEu);
            // The flag takes configure's boolean result, so a refused setup leaves it false.
            Constant.adColonyInited = AdColony.configure(BaseAgent.currentActivity, appOptions, AD_COLONY_APP_ID, zoneIds);
        } catch (Exception e) {
            // Clearing the flag after an exception lets the next initAd try setup again.
            Constant.adColonyInited = false;
            AdManager.getInstance().adsListener.onAdError(new AdData("adcolony", "app_id"), "adcolony sdk not found,if not use adcolony, please ignore!", e);
        }
    }

}
