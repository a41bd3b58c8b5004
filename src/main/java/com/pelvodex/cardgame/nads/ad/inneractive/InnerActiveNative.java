/*
 * Loads an Inneractive ad-view unit into a layout inflated from R.layout.quareto_native_ia and
 * later places it into the inherited adLayout. loadAd takes the spot id from adId, creates a spot
 * with an ad-view unit controller and a video content controller, attaches the field-held request
 * and events listeners, inflates the layout and finds its inner container, then requests the ad.
 * The request listener sets ready on success; bindView then binds the ad into the container, swaps
 * it into adLayout, clears ready and reports the show. The two listener fields are shared by every
 * load of this instance.
 */
package com.pelvodex.cardgame.nads.ad.inneractive;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.NativeAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class InnerActiveNative extends NativeAdAdapter {

    private ViewGroup nativeView;
    private InneractiveAdSpot spot;
    private LinearLayout adContainer;
    private InneractiveAdViewUnitController unitController;
    /**
     * Success only marks the adapter ready; the ad is bound to a view later, in bindView.
     */
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode error) {
            ready = false;
            loading = false;
            // The error text is built from a fixed prefix plus the SDK error code, with no
            // exception passed.
            adsListener.onAdError(adData, "Failed loading Square! with error: " + error, null);
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }
    };
    /**
     * Clicks are forwarded to adsListener; impressions are not, because onAdShow is sent from
     * bindView instead.
     */
    private InneractiveAdViewEventsListener eventsListener = new InneractiveAdViewEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
            if (DLog.isDebug()) DLog.d("InnerActiveNative", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdWillCloseInternalBrowser");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
            if (DLog.isDebug()) DLog.d("InnerActiveNative", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
        }

        @Override
        public void onAdExpanded(InneractiveAdSpot adSpot) {
            if (DLog.isDebug()) DLog.d("InnerActiveNative", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdExpanded");
        }

        @Override
        public void onAdResized(InneractiveAdSpot adSpot) {
            if (DLog.isDebug()) DLog.d("InnerActiveNative", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdResized");
        }

        @Override
        public void onAdCollapsed(InneractiveAdSpot adSpot) {
            if (DLog.isDebug()) DLog.d("InnerActiveNative", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdCollapsed");
        }
    };

    @Override
    public void loadAd() {
        adId = ((AdBase) adData).adId;
        // Unlike the banner and interstitial, which check InnerActiveSDK.initialized, this asks
        // the SDK itself whether it was initialized.
        if (!InneractiveAdManager.wasInitialized()) {
            InnerActiveSDK.init();
        }
        // The spot id is the part after the "_" separator
        String[] ids = adId.split("_");
        String nativeAdSpotId = "";
        if (ids.length == 2) {
            nativeAdSpotId = ids[1];
        }

        if (TextUtils.isEmpty(nativeAdSpotId))
            return;

        spot = InneractiveAdSpotManager.get().createSpot();

        unitController = new InneractiveAdViewUnitController();
        unitController.setEventsListener(eventsListener);

        //For adding video sub-content controller, skip the following line if you want a banner-only ad
        InneractiveAdViewVideoContentController contentController = new InneractiveAdViewVideoContentController();
        VideoContentListener l = new VideoContentListener() {
            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onPlayerError() {
                /* Called when an error occurs during playback of video */
            }

            @Override
            public void onCompleted() {
                /* Called when video playback completed successfully */
            }
        };
        contentController.setEventsListener(l);
        unitController.addContentController(contentController);

        spot.addUnitController(unitController);

        spot.setRequestListener(requestListener);

        LayoutInflater infalInflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns after the spot is configured but before the
        // request, so no ad is requested and onAdStartLoad is not sent.
        if (infalInflater == null)
            return;

        // Inflated with no parent; the root is attached to adLayout only in bindView.
        nativeView =  (ViewGroup) infalInflater.inflate(R.layout.quareto_native_ia, null);
        nativeView.setBackgroundResource(android.R.color.transparent);
        // adContainer is the inner view the SDK draws into, while nativeView is the whole layout
        // added to adLayout.
        adContainer = (LinearLayout) nativeView.findViewById(R.id.quareto_inneractive_ad_layout);
        adContainer.setGravity(Gravity.CENTER);

        InneractiveAdRequest request = new InneractiveAdRequest(nativeAdSpotId);
        // onAdStartLoad is sent right before the request, only once the view is built.
        adsListener.onAdStartLoad(adData);
        spot.requestAd(request);
    }

    @Override
    public void bindView(String page) {
        // Binding needs adLayout set by the caller, adContainer from a loadAd that got as far as
        // inflation, and a spot holding an ad; if any is missing the call does nothing.
        if (adLayout != null && adContainer != null && spot.isReady()) {
            ((AdBase) adData).page = page;
            // Old content is cleared so adLayout holds only this ad's layout.
            adLayout.removeAllViews();
            unitController.bindView(adContainer);
            adLayout.addView(nativeView);
            // One bind uses up the load; isReady stays false until the next successful request.
            ready = false;
            adsListener.onAdShow(adData);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "inneractive";
    }
}
