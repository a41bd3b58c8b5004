/*
 * Fetches a medium-rectangle AdColony native ad view and places it in the inherited adLayout
 * container. The outer adapter creates one inner Native on the first loadAd and routes load, bind,
 * readiness and lifecycle calls to it, reporting any exception through adsListener. The inner
 * listener stores the filled view and sets the inherited ready and loading flags. bindView needs
 * both adLayout and a filled view, so the order is: load, wait for the fill report, then bind.
 */
package com.pelvodex.cardgame.nads.ad.adcolony;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.NativeAdAdapter;

public final class AdColonyNative extends NativeAdAdapter {
    private Native nativeAd;

    @Override
    public void loadAd() {
        try {
            // The wrapper is built once per adapter, so onAdInit fires only on the first load and
            // later loads reuse its zone.
            if (nativeAd == null) {
                nativeAd = new Native();
                nativeAd.initAd(adData);
                adsListener.onAdInit(adData);
            }
            nativeAd.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdcolonyNative loadAd error!", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            if (nativeAd != null) {
                nativeAd.bindView(page);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "bindView error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            // An exception while checking is reported and treated as not ready.
            return nativeAd != null && nativeAd.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (nativeAd != null) {
                nativeAd.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onPause error!", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onResume error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onDestroy error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class Native {
        private String zoneId = "";

        /**
         * There is no close callback, so ready changes only on a fill or a no-fill.
         */
        AdColonyNativeAdViewListener listener = new AdColonyNativeAdViewListener() {

            @Override
            public void onRequestFilled(AdColonyNativeAdView ad) {
                // Each fill replaces the stored view; a view bound earlier stays in adLayout until
                // the next bindView clears the container.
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
        };

        AdColonyNativeAdView adView;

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
            try {
                adsListener.onAdStartLoad(adData);
                // The request size is always the SDK's medium rectangle; bindView's layout params
                // decide how the view sits in the container.
                AdColony.requestNativeAdView(zoneId, listener, AdColonyAdSize.MEDIUM_RECTANGLE);
            } catch (Exception e) {
                adsListener.onAdError(adData, "loadAd error!", e);
            }
        }


        public void bindView(String page) {
            // Without a container or a filled view, binding does nothing and the page is not
            // recorded.
            if (adLayout == null || adView == null) {
                return;
            }
            adData.page = page;

            // Clearing first keeps a single ad in the container. It also detaches the view when it
            // is rebound to the same layout, because Android's addView throws if the child still
            // has a parent.
            adLayout.removeAllViews();
            // The width wraps the view, the height is the inherited designHeight in pixels, and
            // the view is centred in the RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, designHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(layoutParams);
            adLayout.addView(adView);
            // Blocking descendant focus keeps the ad view's children from taking focus inside the
            // container.
            adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        public boolean isReady() {
            // Binding does not clear ready, so this stays true after bindView until a no-fill.
            return adView != null && ready;
        }

        /**
         * pause, resume and destroy each catch and report their own errors, so the outer adapter's
         * catch blocks only see failures raised outside these calls.
         */
        public void pause() {
            if (adView != null) {
                try {
                    adView.pause();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "pause", e);
                }
            }
        }

        public void resume() {
            if (adView != null) {
                try {
                    adView.resume();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "resume", e);
                }
            }
        }

        public void destroy() {
            if (adView != null) {
                try {
                    adView.destroy();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "destroy", e);
                }
            }
        }
    }
}
