/*
 * Starts the Tapjoy SDK: initAd sets consent, checks the app key and connects with a logging flag.
 * The static initStarted flag blocks repeat starts while an attempt is under way or has succeeded.
 * It is reset on each failure path, so a later call can try again. After a successful connect,
 * cacheTapjoyAds asks AdManager to cache each ad type whose config lists a Tapjoy entry with a
 * created adapter.
 */
package com.pelvodex.cardgame.nads.ad.tapjoy;

import android.text.TextUtils;

import com.pelvodex.cardgame.nads.AdManager;
import com.pelvodex.cardgame.nads.model.AdsData;
import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.utils.DLog;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;

public class TapjoySDK {

    /**
     * True from the start of an attempt until it fails; it stays true after success or when the
     * SDK is already connected.
     */
    protected static boolean initStarted = false;

    public static void initAd() {

        if (initStarted) {
            return;
        }


        initStarted = true;


        // Consent is "1" and the GDPR subject flag true only when both the policy and GDPR flags
        // are set; otherwise they are "0" and false.
        String confirmed = "0";
        boolean subject = true;
        if (Constant.agreePolicy && Constant.confirm_gdpr) {
            confirmed = "1";
        } else {
            subject = false;
        }

        try {
            // Consent is applied before the key check, so it is set even when no key is
            // configured.
            Tapjoy.setUserConsent(confirmed);
            Tapjoy.subjectToGDPR(subject);
            if (TextUtils.isEmpty(AdConfigService.getInstance().tapjoyAppKey)) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_TapjoySDK tapjoyAppKey is null!");
                }

                // With no key the flag is reset so a later call can try again.
                initStarted = false;
                return;
            }

            if (Tapjoy.isConnected()) {
                return;
            }


            Hashtable<String, Object> connectFlags = new Hashtable<>();
            if (DLog.isDebug()) {
                // Tapjoy logging follows the app's debug setting.
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            } else {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
            }

            Tapjoy.connect(BaseAgent.currentActivity, AdConfigService.getInstance().tapjoyAppKey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_TapjoySDK onConnectSuccess --");
                    }

                    cacheTapjoyAds();
                }

                @Override
                public void onConnectFailure() {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_TapjoySDK onConnectFailure --");
                    }

                    // Reset so the next initAd call, such as one from an adapter's loadAd,
                    // connects again.
                    initStarted = false;
                }
            });
        } catch (Exception e) {
            DLog.e(e);
            initStarted = false;
        }


    }

    /**
     * Walks every list in allAdDatas. Within each list only the first "tapjoy" entry with a
     * created adapter triggers a cache call for its type, and then the loop moves to the next
     * list. For example, two lists each holding two such Tapjoy entries give two cache calls.
     */
    static void cacheTapjoyAds() {
        if (AdConfigService.getInstance().allAdDatas == null) {
            return;
        }

        int count = AdConfigService.getInstance().allAdDatas.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ArrayList<AdsData> arrList = AdConfigService.getInstance().allAdDatas.valueAt(i);
                if (arrList == null) {
                    continue;
                }

                int size = arrList.size();
                if (size > 0) {
                    for (int j = 0; j < size; j++) {
                        AdsData adsData = arrList.get(j);

                        if ("tapjoy".equals(adsData.name) && AdManager.getInstance().getCreatedAdAdapter(adsData) != null) {
                            AdManager.getInstance().cache(adsData.type, "tapjoy");
                            break;
                        }
                    }
                }
            }
        }
    }
}
