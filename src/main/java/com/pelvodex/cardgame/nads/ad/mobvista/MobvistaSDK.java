/*
 * Starts the MIntegral SDK from configuration values. It sets the user privacy authorization from
 * Constant.agreePolicy, reads the app ID and key from AdConfigService, and calls init with the
 * application. Any exception is reported as an error event on a new AdBase built for "mobvista".
 */
package com.pelvodex.cardgame.nads.ad.mobvista;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.AdManager;
import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.utils.DLog;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

public class MobvistaSDK {

    public static void initAd() {
        try {
            MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
            // The last argument is 1 when the user agreed to the policy and 0 otherwise. It is set
            // before the ID check, so it applies even when init is skipped.
            if (Constant.agreePolicy) {
                mIntegralSDK.setUserPrivateInfoType(AppStart.mApp, "authority_all_info", 1);
            } else {
                mIntegralSDK.setUserPrivateInfoType(AppStart.mApp, "authority_all_info", 0);
            }
            String mobvistaAppId = AdConfigService.getInstance().mobvistaAppId;
            String mobvistaAppKey = AdConfigService.getInstance().mobvistaAppKey;
            if (DLog.isDebug()) {
                // the app key is masked so it never reaches the log
                DLog.d("MobvistaSDK","initAd","mobvista",null,null,"mobvistaAppId =  " + mobvistaAppId + " mobvistaAppKey = " + (TextUtils.isEmpty(mobvistaAppKey) ? "" : "***"));
            }
            // If either value is missing, the method ends with neither init nor an error event.
            if (TextUtils.isEmpty(mobvistaAppId) || TextUtils.isEmpty(mobvistaAppKey)) {
                return;
            }
            mIntegralSDK.init(mIntegralSDK.getMTGConfigurationMap(mobvistaAppId, mobvistaAppKey), AppStart.mApp);
            if (DLog.isDebug()) {
                DLog.d("MobVistaSDK", "onAdInit", "mobvista", null, null, "init ad");
            }
        } catch (Exception e) {
            // The error goes through the shared AdManager listener, because no adapter instance is
            // involved at this stage.
            AdManager.getInstance().adsListener.onAdError(new AdBase("mobvista", "app_id"), "mobvista sdk not found,if not use mobvista, please ignore!", e);
        }
    }

}
