/*
 * Loads and shows AdColony rewarded video through the VideoAdAdapter interface. The outer class
 * creates one inner Video on the first loadAd and forwards load, readiness, show and destroy to
 * it, reporting exceptions through adsListener. The inner class registers an SDK-wide reward
 * listener and requests an interstitial for the zone. Its callbacks store the filled ad and update
 * the ready and loading flags inherited by the outer adapter. A reward reaches adsListener only
 * while the inherited needRewarded flag is true.
 */
package com.pelvodex.cardgame.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.VideoAdAdapter;
import com.pelvodex.cardgame.utils.DLog;

public final class AdColonyVideo extends VideoAdAdapter {
    private Video video;

    @Override
    public void loadAd() {
        try {
            // The wrapper is built once per adapter, so onAdInit fires only on the first load.
            if (video == null) {
                video = new Video();
                video.initAd(adData);
                adsListener.onAdInit(adData);
            }
            video.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdColonyVideo loadAd error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            // An exception while checking is reported and treated as not ready.
            return video != null && video.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }
        return false;
    }

    @Override
    public void show(String page) {
        try {
            if (video != null) {
                video.showVideo(page);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "showVideo error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (video != null) {
                video.destroy();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onDestroy error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class Video {
        private String zoneId = "";

        com.adcolony.sdk.AdColonyInterstitial interstitial;

        /**
         * This is registered with AdColony as a single global listener, not per ad, and is set
         * again on every load.
         */
        AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
            public void onReward(AdColonyReward reward) {
                // Rewards are passed on only while needRewarded is true; otherwise they are
                // dropped.
                if (needRewarded) {
                    adsListener.onRewarded(adData);
                }
            }
        };

        AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                loading = false;
                ready = true;
                interstitial = ad;

                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                // Closing clears ready without requesting a new ad, so loadAd must run again
                // before the next show.
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }
        };

        AdBase adData;

        public void initAd(AdBase adData) {
            this.adData = adData;

            // Only an adId with exactly two "_"-separated parts sets zoneId; for example, "x_zone"
            // gives "zone".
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
            // The reward listener is set before the request, so a reward earned from this ad
            // reaches this instance.
            AdColony.setRewardListener(rewardListener);
            AdColony.requestInterstitial(zoneId, interstitialListener);
        }

        public boolean isReady() {
            // An ad the SDK reports as expired is not ready even while ready is true.
            return interstitial != null && ready && !interstitial.isExpired();
        }

        public void showVideo(String page) {
            try {
                if (interstitial != null) {
                    // The page is recorded before show, so the show, click, close and reward
                    // reports carry it.
                    adData.page = page;
                    interstitial.show();
                } else {
                    // With no filled ad, show only logs; no show or error event is reported.
                    DLog.d("AdColonyVideo showVideo video is null");
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "showVideo error!", e);
            }
        }

        public void destroy() {
            try {
                if (interstitial != null) {
                    ready = false;
                    interstitial.destroy();
                    // Nulling the ad keeps isReady false until a later fill. The wrapper and its
                    // zone stay for the next loadAd.
                    interstitial = null;
                    ready = false;
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "destroyVideo error!", e);
            }
        }
    }

}
