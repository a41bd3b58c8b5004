/*
 * Wraps an InneractiveAdSpot, with a fullscreen unit controller and a video content controller, in
 * the VideoAdAdapter contract, passing SDK events to adsListener together with adData. loadAd
 * takes the spot ID from adId, rebuilds the spot and its controllers, and requests an ad. The
 * request listener then updates ready and loading. show displays the fullscreen unit only when the
 * spot reports ready. Dismissal destroys the spot and is turned into an optional reward followed
 * by a close. ready is the shared state that isReady reads and that the request and dismissal
 * callbacks change.
 */
package com.pelvodex.cardgame.nads.ad.inneractive;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.VideoAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

/**
 * 视频广告
 */
public class InnerActiveVideo extends VideoAdAdapter {

    /**
     * Replaced on every loadAd, and destroyed either on dismissal or before the next load.
     */
    InneractiveAdSpot spot;
    /**
     * Kept so show can display the current spot's unit; it is recreated together with spot on each
     * load.
     */
    private InneractiveFullscreenUnitController fullscreenController;

    /**
     * Playback events from the video content controller. Completion maps to onAdViewEnd, not to
     * the reward, which is granted only on dismissal.
     */
    private VideoContentListener contentListener = new VideoContentListener() {
        @Override
        public void onPlayerError() {
            adsListener.onAdError(adData, "show ad failed!", null);
        }

        @Override
        public void onProgress(int progress, int total) {

        }

        @Override
        public void onCompleted() {
            adsListener.onAdViewEnd(adData);
        }
    };
    private InneractiveFullscreenAdEventsListener adEventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            if (DLog.isDebug()) {
                DLog.d("InnerActiveVideo","createEventListener","inneractive","banner",((AdBase)adData).page,"inneractive EventsListener onAdWillCloseInternalBrowser");
            }
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            if (DLog.isDebug()) {
                DLog.d("InnerActiveVideo","createEventListener","inneractive","banner",((AdBase)adData).page,"inneractive EventsListener onAdWillOpenExternalApp");
            }
        }

        // Dismissal clears ready, destroys the spot, and grants the reward when needRewarded is
        // set, before onAdClosed, so listeners see the reward first. A failure while destroying is
        // reported as an error but does not stop the reward or the close.
        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            ready = false;
            try {
                if (spot != null) {
                    spot.destroy();
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "destroy", e);
            }
            if (needRewarded) {
                adsListener.onRewarded(adData);
            }
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

        }
    };
    /**
     * Outcome of the current request: success makes the adapter ready, failure clears ready, and
     * both clear loading.
     */
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            ready = false;
            loading = false;
            adsListener.onAdError(adData,"Failed loading Square! with error: " + inneractiveErrorCode,null);
        }
    };

    @Override
    public void loadAd() {
        // An adId such as "x_123" splits into two parts and gives the spot ID "123". Any other
        // part count, such as "a_b_c", leaves spotId empty, and the method returns before
        // onAdStartLoad without any event.
        adId = ((AdBase) adData).adId;
        // Starts the SDK lazily when it was not yet initialized; the load continues even if that
        // init fails.
        if (!InneractiveAdManager.wasInitialized()) {
            InnerActiveSDK.init();
        }
        String spotId = "";
        String[] ids = adId.split("_");
        if (ids.length == 2) {
            spotId = ids[1];
        }
        if (TextUtils.isEmpty(spotId)) {
            return;
        }
        // A new spot and controllers are built on every load, and the previous spot is destroyed.
        // All listeners are attached before requestAd, so the request callbacks and the later
        // playback events reach this adapter.
        if (spot != null) {
            spot.destroy();
        }
        spot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        spot.addUnitController(fullscreenController);
        InneractiveAdViewVideoContentController videoController = new InneractiveAdViewVideoContentController();
        videoController.setEventsListener(contentListener);
        fullscreenController.addContentController(videoController);
        fullscreenController.setEventsListener(adEventsListener);
        spot.setRequestListener(requestListener);
        InneractiveAdRequest request = new InneractiveAdRequest(spotId);
        // onAdStartLoad is reported before requestAd, so the start event comes before any request
        // callback.
        adsListener.onAdStartLoad(adData);
        spot.requestAd(request);
    }

    @Override
    public void show(String page) {
        // When the spot is not ready nothing is shown and no event is sent. ready is left
        // unchanged here and is cleared only on dismissal or a failed request.
        if (spot.isReady()) {
            if (fullscreenController != null) {
                fullscreenController.show(AppStart.mApp);
            }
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
