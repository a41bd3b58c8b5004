/*
 * Loads and shows an Inneractive fullscreen interstitial. Each loadAd destroys any previous spot,
 * builds a new spot with a fullscreen unit controller and a video content controller, attaches the
 * shared events listener and a fresh request listener, then requests the ad for the spot id taken
 * from adId. A successful request sets ready; show then asks unitController to display the ad with
 * the application context. Impressions and clicks are forwarded to adsListener, and dismissal
 * clears ready, destroys the spot and reports the close.
 */
package com.pelvodex.cardgame.nads.ad.inneractive;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.InterstitialAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class InnerActiveInterstitial extends InterstitialAdAdapter {

    InneractiveAdSpot spot;
    private InneractiveFullscreenUnitController unitController;
    /**
     * One events listener instance is kept in a field and attached to every new unit controller,
     * so it always reports against the current adData.
     */
    private InneractiveFullscreenAdEventsListener listener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) { // Use this callback to count an impression
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) { // Called when the user clicks the ad
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) { // Called when leaving IA's internal browser
            if (DLog.isDebug()) DLog.d("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", ((AdBase) adData).page, "inneractive EventsListener onAdWillCloseInternalBrowser");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) { // Called when leaving app to go to an external app
            if (DLog.isDebug()) DLog.d("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", ((AdBase) adData).page, "inneractive EventsListener onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) {
            // This will occur if something goes wrong when attempting to display an ad
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot spot) { // Called when interstitial ad is dismissed
            ready = false;
            // The spot field is the outer instance's, not the callback parameter, which shadows it
            // here.
            try {
                if (InnerActiveInterstitial.this.spot != null)
                    InnerActiveInterstitial.this.spot.destroy();
            } catch (Exception e) {
                // A failing destroy is reported as an error, but onAdClosed below still runs, so
                // the caller always learns the ad was closed.
                adsListener.onAdError(adData, "destroy", e);
            }
            adsListener.onAdClosed(adData);
        }
    };

    @Override
    public void loadAd() {
        // As in the banner, the spot id is the part after a single "_": "ia_777" gives "777", and
        // any other number of parts gives an empty id.
        adId = ((AdBase) adData).adId;
        if (!InnerActiveSDK.initialized){
            InnerActiveSDK.init();
        }
        // The spot id is the part after the "_" separator
        String[] ids = adId.split("_");
        String interstitialAdSpotId = "";
        if (ids.length == 2){
            interstitialAdSpotId = ids[1];
        }

        // Returns before onAdStartLoad, so an adId without a usable spot id produces no listener
        // callbacks.
        if (TextUtils.isEmpty(interstitialAdSpotId))
            return;

        try {
            adsListener.onAdStartLoad(adData);

            // The controllers and the request listener are all wired before requestAd, so this
            // request's callbacks reach them. The previous spot is destroyed first.
            if (spot != null) {
                spot.destroy();
            }
            spot = InneractiveAdSpotManager.get().createSpot();
            unitController = new InneractiveFullscreenUnitController();
            InneractiveFullscreenVideoContentController controller = new InneractiveFullscreenVideoContentController();
            controller.setEventsListener(createVideoListener());
            unitController.addContentController(controller);
            unitController.setEventsListener(listener);
            spot.addUnitController(unitController);

            //Set the request listener to be notified of ad spot request events
            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    /* Called when an ad was successfully received */
                    ready = true;
                    loading = false;
                    adsListener.onAdLoadSucceeded(adData);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                    /* Called when ad request has failed */
                    ready = false;
                    loading = false;
                    adsListener.onAdError(adData, errorCode.toString(), null);
                    DLog.d("InnerActiveInterstitial", "interstitial", null,
                            "Failed loading interstitial! with error: " + errorCode);
                }
            });

            //Make an ad request
            InneractiveAdRequest request = new InneractiveAdRequest(interstitialAdSpotId);
            spot.requestAd(request);

        } catch (Exception e) {
            // Exceptions during setup or the request are only logged: no error callback is sent
            // and loading is not reset.
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Video events are received but ignored; the listener is attached only so the content
     * controller has one.
     */
    private VideoContentListener createVideoListener() {
        VideoContentListener videoListener = new VideoContentListener() {

            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onPlayerError() {

            }
        };

        return videoListener;

    }

    @Override
    public void show(String page) {
        // unitController is null until a loadAd gets past the spot-id check, so calling show
        // before that does nothing.
        if (unitController != null)
            unitController.show(AppStart.mApp);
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
