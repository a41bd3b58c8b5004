/*
 * Wraps AdColony full-screen interstitial requests behind the InterstitialAdAdapter interface. The
 * outer class creates one inner Interstitial on the first loadAd and forwards load, readiness,
 * show and destroy to it, catching exceptions and reporting them through adsListener. The inner
 * class keeps the zone and the filled ad. Its listener updates the ready and loading flags that
 * the outer instance inherits, so both classes read the same state. A load must fill before show
 * has anything to display.
 */
package com.pelvodex.cardgame.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.InterstitialAdAdapter;

public final class AdColonyInterstitial extends InterstitialAdAdapter {
    private Interstitial interstitial;

    @Override
    public void loadAd() {
        try {
            // The wrapper is built once per adapter, so onAdInit fires only on the first load, and
            // later loads reuse the zone set then.
            if (interstitial == null) {
                interstitial = new Interstitial();
                interstitial.initAd(adData);
                adsListener.onAdInit(adData);
            }
            interstitial.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdColonyInterstitial loadAd error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            // Any exception thrown while checking is reported and the ad is treated as not ready.
            return interstitial != null && interstitial.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }
        return false;
    }

    @Override
    public void show(String page) {
        try {
            if (interstitial != null) {
                interstitial.showInterstitial(page);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "showInterstitial error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (interstitial != null) {
                interstitial.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class Interstitial {
        private String zoneId = "";

        /**
         * These callbacks handle the SDK's request and show events; ready and loading here are the
         * enclosing adapter's inherited fields.
         */
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                adColonyInterstitial = ad;

                loading = false;
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);

                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onOpened(ad);

                adsListener.onAdShow(adData);
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClicked(ad);

                adsListener.onAdClicked(adData);
            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClosed(ad);

                // Closing clears ready but requests no new ad, so another loadAd is needed before
                // the next show.
                ready = false;
                adsListener.onAdClosed(adData);
            }
        };

        com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial;

        /**
         * This is separate from the outer adData. initAd sets it, and every callback and error
         * report uses it.
         */
        AdBase adData;

        public void initAd(AdBase adData) {
            this.adData = adData;

            // Only an adId that splits on "_" into exactly two parts sets zoneId; for example,
            // "x_zone" gives "zone".
            String[] adColony = adData.adId.split("_");
            if (adColony.length == 2) {
                zoneId = adColony[1];
                if (!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public void loadAd() {
            adsListener.onAdStartLoad(adData);
            AdColony.requestInterstitial(zoneId, listener);
        }

        public boolean isReady() {
            // A filled ad that the SDK reports as expired counts as not ready, even while ready is
            // still true.
            return adColonyInterstitial != null && ready && !adColonyInterstitial.isExpired();
        }

        public void showInterstitial(String page) {
            try {
                if (adColonyInterstitial != null) {
                    // The page is recorded before show, so the open, click and close reports that
                    // follow carry it.
                    adData.page = page;
                    adColonyInterstitial.show();
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "showInterstitial error!", e);
            }
        }

        public void destroy() {
            try {
                if (adColonyInterstitial != null) {
                    adColonyInterstitial.destroy();
                    // Nulling the ad and clearing ready keep isReady false until a later fill. The
                    // wrapper and its zone remain for the next loadAd.
                    adColonyInterstitial = null;
                    ready = false;
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "destroy error!", e);
            }
        }
    }
}
