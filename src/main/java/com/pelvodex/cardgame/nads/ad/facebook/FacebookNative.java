/*
 * Loads a Facebook native ad and binds it into the inherited adLayout container so it can be
 * embedded in a screen. loadAd starts the request; the listener treats a loaded ad as ready only
 * when it has both an advertiser name and body text, and otherwise reports no ad found. bindView
 * inflates a fresh layout sized to the design dimensions and fills in the ad's texts. It adds an
 * ad label and the options view, swaps the layout into the container, registers the clickable
 * views and reports the show. getNativeView returns that container.
 */
package com.pelvodex.cardgame.nads.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.NativeAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookNative extends NativeAdAdapter {

    /**
     * Replaced by each loadAd and read by both bindView and the listener.
     */
    NativeAd nativeAd;
    private AdOptionsView adOptionsView;

    public FacebookNative() {
        super();
    }

    @Override
    public void loadAd() {
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            nativeAd = new NativeAd(AppStart.mApp, ((AdBase) adData).adId);
            // Cleared so the next bind builds an AdOptionsView for the new ad.
            adOptionsView = null;
            NativeAdListener nativeAdListener = createAdListener();
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            if (adData != null) {
                ((AdBase)adData).page = page;
            }
            // With no ad loaded yet, only the page is recorded and nothing is bound.
            if (nativeAd == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.quareto_native_mediaview, null);
            // The inflated layout is sized to the inherited designWidth x designHeight and centred
            // in its parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(designWidth, designHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.setLayoutParams(lp);
            NativeAdLayout adLayout1 = (NativeAdLayout) rootView.findViewById(R.id.quareto_adLayout);
            LinearLayout adTagLayout = (LinearLayout) rootView.findViewById(R.id.quareto_adTagLayout);
            AdIconView nativeAdIcon = (AdIconView) rootView.findViewById(R.id.quareto_nativeAdIcon);
            final TextView nativeAdTitle = (TextView) rootView.findViewById(R.id.quareto_nativeAdTitle);
            final TextView nativeAdSubTitle = (TextView) rootView.findViewById(R.id.quareto_nativeAdDesc);
            MediaView nativeAdMedia = (MediaView) rootView.findViewById(R.id.quareto_nativeAdMedia);
            final TextView nativeAdCallToAction = (TextView) rootView.findViewById(R.id.quareto_nativeAdCallToAction);
            // Built once per native ad (loadAd clears it), against the first NativeAdLayout it is
            // bound to, and reused on later binds of that ad.
            if (adOptionsView == null) {
                try {
                    adOptionsView = new AdOptionsView(AppStart.mApp, nativeAd, adLayout1);
                } catch (Exception e) {
                    adsListener.onAdError(adData, "add adChoicesView error!", e);
                }
            }
            String callToAction = nativeAd.getAdCallToAction();
            String adTitle = nativeAd.getAdvertiserName();
            String adSubtitle = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(adTitle);
            nativeAdSubTitle.setText(adSubtitle);

            // A gray 12 sp label that swallows its own touches, so tapping it does not reach the
            // ad.
            TextView adTagTV = new TextView(AppStart.mApp);
            adTagTV.setTextSize(12);
            adTagTV.setTextColor(Color.GRAY);
            adTagTV.setText(R.string.quareto_adTag);
            adTagTV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            adTagLayout.addView(adTagTV);
            if (adOptionsView != null) {
                if (adOptionsView.getParent() != null) {
                    ((ViewGroup) adOptionsView.getParent()).removeView(adOptionsView);

                }
                // Measured with no size limit, then given a width equal to its measured height,
                // e.g. 40 px tall gives a 40 px wide slot.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adOptionsView.measure(widthSpec, heightSpec);
                RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(adOptionsView.getMeasuredHeight(),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                optionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTagLayout.addView(adOptionsView, optionsParams);
            }
            // Icon, media, call-to-action and the whole ad layout all respond to clicks.
            List<View> clickableViews = new ArrayList<>(1);
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(adLayout1);
            // The container is cleared so it holds only this ad's layout; without a container
            // nothing is added or registered.
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(rootView);
                nativeAd.registerViewForInteraction(adLayout1, nativeAdMedia, nativeAdIcon, clickableViews);
            }
            if (adLayout != null) {
                adLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // ready is cleared once bound, so this load counts as used; the show is reported here
            // because onLoggingImpression does nothing.
            loading = false;
            ready = false;
            adsListener.onAdShow(adData);
        } catch (Exception e) {
            DLog.e("bindView error", e);
        }
    }

    private NativeAdListener createAdListener() {
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if (DLog.isDebug()) {
                    DLog.d("FacebookNative ad finished downloading all assets.");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load.
                ready = false;
                loading = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // An ad missing its advertiser name or body text is treated as not found rather
                // than loaded.
                if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdvertiserName())
                        && !TextUtils.isEmpty(nativeAd.getAdBodyText())) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        return nativeAdListener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public View getNativeView() {
        // Returns the container, which stays empty until bindView adds a layout to it.
        return adLayout;
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
