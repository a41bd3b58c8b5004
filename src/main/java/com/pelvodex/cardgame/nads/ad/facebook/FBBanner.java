/*
 * Loads a Facebook NativeBannerAd and builds its own banner view from a layout once the ad has
 * loaded. loadAd applies the test-device and child-directed settings, then creates a new ad object
 * on each call and starts it loading. The listener's onAdLoaded calls updateAdView, which inflates
 * the layout, fills in the ad's texts, registers the clickable areas and sets ready. getBannerView
 * hands out that view and clears ready, so each loaded banner counts as ready only until it is
 * taken.
 */
package com.pelvodex.cardgame.nads.ad.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.common.AdSize;
import com.pelvodex.cardgame.ads.common.BannerParam;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.BannerAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class FBBanner extends BannerAdAdapter {
    private NativeBannerAd nativeBannerAd;
    private ViewGroup adView;
    private NativeAdListener adListener = null;

    @Override
    public void loadAd() {
        try {
            // A test device is added only when an id has been configured.
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            // Child-directed mode is only ever switched on here, never off.
            if(Constant.childDirected){
                AdSettings.setIsChildDirected(true);
            }
            adsListener.onAdInit(adData);
            nativeBannerAd = new NativeBannerAd(AppStart.mApp, ((AdBase) adData).adId);
            // The listener is created once and kept for later loads on new ad objects.
            if (adListener == null) {
                adListener = createAdListener();
            }
            nativeBannerAd.setAdListener(adListener);
            nativeBannerAd.loadAd();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            // Errors while creating or starting the load are reported with the exception attached.
            adsListener.onAdError(adData, "init facebook native ads manager error!", e);
        }
    }

    @Override
    public View getBannerView() {
        // Taking the view clears ready even if adView is null because no ad has loaded yet.
        ready = false;
        return adView;
    }

    public void updateAdView() {
        if (nativeBannerAd == null) {
            return;
        }
        // Unregister last ad
        nativeBannerAd.unregisterView();
        // Inflate the banner layout
        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {

            return;
        }
        adView = (ViewGroup) inflater.inflate(R.layout.quareto_banner_fb2, null);

        // Create native UI using the ad metadata.
        View adUi = adView.findViewById(R.id.quareto_adLayout);
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.quareto_adIconImageView);
        TextView adTitle = (TextView) adView.findViewById(R.id.quareto_adTitleTextView);
        TextView adBody = (TextView) adView.findViewById(R.id.quareto_adDescTextView);
        TextView adCallToAction = (TextView) adView.findViewById(R.id.quareto_installBtn);
        final TextView adTag = (TextView) adView.findViewById(R.id.quareto_adTag);
        try {
            adTag.setVisibility(View.VISIBLE);
            // BannerParam.setParam receives the icon's layout params and both text views; the
            // paramIcon and params it leaves are then applied to the icon and the banner.
            BannerParam param = new BannerParam();
            param.paramIcon = nativeAdIcon.getLayoutParams();
            param.adTitleTextView = adTitle;
            param.adDescTextView = adBody;
            BannerParam.setParam(param);
            nativeAdIcon.setLayoutParams(param.paramIcon);
            adView.setLayoutParams(param.params);

            adTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            try {
                // The AdChoices badge is 52 dp wide and aligned to the bottom; for example,
                // density 3.0 gives 156 px. A failure here is only logged and the rest of the
                // banner is still built.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                (int) (52 * AdSize.density),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                AdChoicesView adChoicesView = new AdChoicesView(AppStart.mApp, nativeBannerAd, true);
                adView.addView(adChoicesView, layoutParams);
            } catch (Exception e) {
                DLog.e(e);;
            }

            // Setting the Text.
            String strCta = nativeBannerAd.getAdCallToAction();
            String strTitle = nativeBannerAd.getAdvertiserName();
            String strDesc = nativeBannerAd.getAdSocialContext();
            nativeBannerAd.getAdIcon();

            adCallToAction.setText(strCta);
            adTitle.setText(strTitle);
            adBody.setText(strDesc);
            // On tablets the call-to-action text is set to 6 ems wide.
            if (SystemUtils.isPad()) {
                adCallToAction.setEms(6);
            }

            // You can use the following to specify the clickable areas.
            List<View> clickableViews = new ArrayList<View>(2);
            clickableViews.add(adUi);
            clickableViews.add(adCallToAction);
            // Taps on the ad layout and the call-to-action button are handled by the SDK, which
            // then calls onAdClicked.
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
            // A new listener with the same behavior replaces the one set in loadAd for this ad's
            // later callbacks.
            nativeBannerAd.setAdListener(createAdListener());
        } catch (Exception e) {
            DLog.e("updateAdView error", e);;
        }

       // Set after the try block, so once the layout has inflated, ready becomes true even if a
       // binding step above threw.
       loading = false;
       ready = true;
    }

    private NativeAdListener createAdListener() {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                // The message joins the error code and text with a space; for example, code 7 and
                // text "x" give "7 x".
                adsListener.onAdError(adData, String.valueOf(adError.getErrorCode()) + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // The view is built before the success event, so a listener reacting to it can
                // already fetch the banner.
                updateAdView();
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "fbnative";
    }
}
