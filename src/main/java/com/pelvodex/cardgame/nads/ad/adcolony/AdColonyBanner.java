/*
 * Loads an AdColony native ad view for use as a banner and reports each stage to the inherited
 * adsListener. loadAd takes the zone from the adId suffix, runs one-time SDK setup if it has not
 * happened, picks a size and sends the request. The listener callbacks then store the returned
 * view and set the inherited ready and loading flags. getBannerView hands that view out and clears
 * ready, and the lifecycle methods pass pause, resume and destroy on to it.
 */
package com.pelvodex.cardgame.nads.ad.adcolony;

import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.pelvodex.cardgame.ads.common.AdSize;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.BannerAdAdapter;
import com.pelvodex.cardgame.nads.service.AdConfigService;

public final class AdColonyBanner extends BannerAdAdapter {
    private String zoneId = "";

    AdColonyNativeAdView adView;

    /**
     * The view is stored before ready is set, so isReady, which needs both, turns true in one
     * step.
     */
    AdColonyNativeAdViewListener adListener = new AdColonyNativeAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyNativeAdView ad) {
            adView = ad;

            ready = true;
            loading = false;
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
        public void onClicked(AdColonyNativeAdView ad) {
            super.onClicked(ad);

            adsListener.onAdClicked(adData);
        }

        @Override
        public void onClosed(AdColonyNativeAdView ad) {
            super.onClosed(ad);

            // A new request starts before the close is reported, so the next banner is already
            // loading when listeners hear of the close.
            loadAd();
            adsListener.onAdClosed(adData);
        }
    };

    @Override
    public void loadAd() {
        // The adId must split on "_" into exactly two parts: "x_zone" gives zone "zone", while
        // "a_b_c" gives three parts and leaves zoneId as it was.
        String[] adColony = ((AdBase) adData).adId.split("_");
        if (adColony.length == 2) {
            zoneId = adColony[1];
            if (!Constant.adColonyInited) {
                AdColonySDK.initAd();
            }
        }

        try {
            AdColonyAdSize adSize;
            // Style 0 is a fixed 320x50 dp box scaled by density and truncated to int, so density
            // 1.5 gives 480x75 px. Other styles span the parent width, 90 dp high for the 728 unit
            // and 50 dp high otherwise.
            if (AdConfigService.banner_style == 0) {
                adSize = new AdColonyAdSize((int) (320 * AdSize.density), (int) (50 * AdSize.density));
            } else {
                if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
                    adSize = new AdColonyAdSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * AdSize.density));
                } else {
                    adSize = new AdColonyAdSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * AdSize.density));
                }
            }
            adsListener.onAdStartLoad(adData);

            AdColony.requestNativeAdView(zoneId, adListener, adSize);
        } catch (Exception e) {
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public View getBannerView() {
        // Clearing ready means a filled view is reported ready for one hand-out only, until the
        // next fill sets it again.
        ready = false;
        return adView;
    }

    @Override
    public boolean isReady() {
        return adView != null && ready;
    }

    @Override
    public String getName() {
        return "adcolony";
    }
}
