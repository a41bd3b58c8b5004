/*
 * Wraps an MTGInterstitialHandler in InterstitialAdAdapter. loadAd takes the unit ID from adId and
 * preloads. The handler's listener updates ready and loading and passes events to adsListener, and
 * show displays the preloaded ad. The handler is created once and reused across loads, so the unit
 * ID it was built with stays fixed after the first load.
 */
package com.pelvodex.cardgame.nads.ad.mobvista;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.InterstitialAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;
import java.util.Map;

public class MobvistaInterstitial extends InterstitialAdAdapter {

    private String unitId;
    private MTGInterstitialHandler handler;

    @Override
    public void loadAd() {
        try {
            adId = ((AdBase) adData).adId;
            // An adId such as "a_b_123" must have exactly three parts and gives the unit ID "123";
            // any other count reports an error and stops. An empty adId skips this check and keeps
            // the earlier unitId.
            if (!TextUtils.isEmpty(adId)) {
                String[] ids = adId.split("_");
                if (ids.length != 3) {
                    adsListener.onAdError(adData, "adId is error! " + adId, null);
                    return;
                }
                unitId = ids[2];
            }
            // Exceptions during parsing or preload are only logged, so in that case no error event
            // reaches adsListener.
            adsListener.onAdInit(adData);
            preloadAd();
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    private void preloadAd() {
        if (handler == null) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("unit_id", unitId);
            handler = new MTGInterstitialHandler(AppStart.mApp, map);
            handler.setInterstitialListener(createListener());
        }
        // preload runs on every load, and onAdStartLoad follows it.
        handler.preload();
        adsListener.onAdStartLoad(adData);
    }

    private InterstitialListener createListener() {
        return new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onInterstitialLoadFail(String error) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onInterstitialShowSuccess() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onInterstitialShowFail(String error) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onInterstitialClosed() {
                // Closing clears ready, so isReady stays false until the next successful preload;
                // loading is not touched here.
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onInterstitialAdClick() {
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public void show(String page) {
        // Calls before the first load do nothing, because the handler does not exist yet.
        if (handler != null) {
            ((AdBase)adData).page = page;
            handler.show();
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "mobvista";
    }

}
