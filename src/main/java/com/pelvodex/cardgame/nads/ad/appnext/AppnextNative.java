/*
 * Shows an Appnext native ad inside the inherited adLayout container and reports its lifecycle
 * through the inherited adsListener. loadAd creates the AppnextAPI client on its first call and
 * asks for one ad. The listener from createAdListener stores the returned list and sets the ready
 * flag. bindView then takes the first stored ad, builds the view from a layout, reports an
 * impression right away (which clears ready) and sends taps on the view to adClick. The stored
 * list is replaced only by a later non-empty load, so until then another bindView call shows the
 * same ad again.
 */
package com.pelvodex.cardgame.nads.ad.appnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.Native;
import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.NativeAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class AppnextNative extends NativeAdAdapter {
    List<AppnextAd> ads;
    private AppnextAPI api;
    AppnextAd ad = null;

    /**
     * Builds a Native object only to read its version id for a debug log line; any exception is
     * logged and ignored, so construction itself never fails.
     */
    public AppnextNative() {
        try{
            Native natives = new Native(AppStart.mApp,"");
            String vid = natives.getVID();
            if (DLog.isDebug())
                DLog.d("AppnextNative", "AppnextNative",
                        "appnext", "interstitial", (String)null, "=========APPNEXT Version=======" + vid);
        }catch(Exception e){DLog.e(e);};
    }

    @Override
    public void loadAd() {
        try {
            // The client, its listener and the onAdInit event are set up on the first call only;
            // later calls reuse the client and just send a new request.
            if (api == null) {
                api = new AppnextAPI(AppStart.mApp, ((AdBase) adData).adId);
                api.setAdListener(createAdListener());
                adsListener.onAdInit(adData);
            }
            AppnextAdRequest request = new AppnextAdRequest();
            // Exactly one ad is requested, which is why bindView only ever reads index 0.
            request.setCount(1);
            adsListener.onAdStartLoad(adData);
            api.loadAds(request);
        } catch (Exception e) {
            // Any failure here is only logged, so adsListener gets no error event and loading is
            // not changed.
            DLog.e("loadAd error", e);;
        }
    }

   @Override
    public void bindView(String page) {
        try{
            ((AdBase)adData).page = page;
            ad = getFirstAd();
            // If no ad has loaded, or the inflater is unavailable, nothing is inflated and
            // adLayout keeps its current content.
            if(ad == null)
                return;
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            ViewGroup nativeAdView = (ViewGroup) inflater.inflate(R.layout.quareto_native_2, null);
            // The view is sized to the inherited design width and height and centered in its
            // parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(designWidth, (int) designHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            nativeAdView.setLayoutParams(lp);
            ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.quareto_nativeAdIcon);
            ImageView mainImageView = (ImageView) nativeAdView.findViewById(R.id.quareto_nativeAdMedia);
            TextView titleTextView = (TextView) nativeAdView.findViewById(R.id.quareto_nativeAdTitle);
            TextView descTextView = (TextView) nativeAdView.findViewById(R.id.quareto_nativeAdDesc);
            TextView installBtn = (TextView) nativeAdView.findViewById(R.id.quareto_nativeAdCallToAction);

            String adSubtitle = ad.getAdTitle();
            String describe = ad.getAdDescription();
            String imageUrl = ad.getWideImageURL();
            String iconUrl = ad.getImageURL();
            String cta = ad.getButtonText();
            titleTextView.setText(adSubtitle);
            descTextView.setText(describe);
            installBtn.setText(cta);
            ImgLoader.getInstance().loadImg(iconUrl, iconImageView);
            ImgLoader.getInstance().loadImg(imageUrl, mainImageView);

            // The impression is reported as soon as the view is built, before it is attached, and
            // this clears ready until the next successful load.
            adImpression(ad);
            nativeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ad != null)
                        adClick(ad);
                }
            });

            // Without adLayout the view is built and the impression still counted, but nothing is
            // shown.
            if(adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(nativeAdView);
            }
        }catch(Exception e){
            DLog.e("bindView error", e);;
        }
    }

    @Override
    public boolean isReady() {
        // True after a non-empty load; cleared by an impression, an empty result or an error.
        return ready;
    }

    private AppnextNativeListener createAdListener() {
        return new AppnextNativeListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                // A null or empty list is treated as no fill, and ads keeps whatever an earlier
                // load stored.
                if (appnextAds != null && appnextAds.size() > 0) {
                    DLog.d("appnext native size: " + appnextAds.size());
                    ready = true;
                    loading = false;
                    ads = appnextAds;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    loading = false;
                    adsListener.onAdError(adData, "no fill", null);
                }
            }

            @Override
            public void onError(String error) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }
        };
    }

    public void adClick(AppnextAd ad) {
        try{
            // If loadAd never ran, api is null; the exception is caught and logged, and
            // onAdClicked is skipped.
            api.adClicked(ad);
            adsListener.onAdClicked(adData);
        }catch(Exception e){DLog.e("adClick error",e);}
    }

    public void adImpression(AppnextAd ad) {
        try{
            api.adImpression(ad);
            ready = false;
            adsListener.onAdShow(adData);
        }catch(Exception e){DLog.e("adImpression error",e);}
    }

    private AppnextAd getFirstAd(){
        if(ads == null || ads.size() == 0)
            return null;
        return ads.get(0);
    }

    @Override
    public View getNativeView() {
        // Returns the container the ad view is added to, not the inflated ad view itself.
        return adLayout;
    }

    @Override
    public String getName() {
        return "appnext";
    }

}
