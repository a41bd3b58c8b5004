/*
 * Loads and shows a Tapjoy offer-wall placement, following the same steps as the interstitial
 * adapter but with its listeners built in separate factory methods. loadAd checks the connection
 * and extracts the placement name. loadOfferWall then sets the activity, announces the load,
 * creates the placement once and requests content. Readiness comes straight from
 * placement.isContentReady rather than from the ready flag, which this class only clears on
 * dismiss.
 */
package com.pelvodex.cardgame.nads.ad.tapjoy;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.OfferWallAdapter;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyOfferWall extends OfferWallAdapter {

    private TJPlacement placement;
    /**
     * Uses the same ad id format as the other Tapjoy adapters: the text after "||" names the
     * placement; without it the field keeps its earlier value, which starts empty.
     */
    private String placementName = "";

    @Override
    public void loadAd() {
        // When not connected, the error is reported, SDK setup is started and loading is cleared;
        // the load has to be requested again later.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }

        adId = ((AdBase) adData).adId;
        if (!TextUtils.isEmpty(adId)) {
            String[] arr = adId.split("\\|\\|");
            if (arr.length >= 2) {
                placementName = arr[1];
            }
            loadOfferWall();
        } else {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall adData.adId is empty", null);
        }

    }

    private void loadOfferWall() {
        if (DLog.isDebug()) {
            DLog.d("TapjoyOfferWall loadOfferWall - Tapjoy.getPlacement --" + placementName);
        }
        try {
            Tapjoy.setActivity(BaseAgent.currentActivity);
        }catch (Exception e){
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall load ad Error!", e);
            return;
        }

        // Sent before the placement exists, so a creation or request failure below follows a
        // start-load event with an error event.
        adsListener.onAdStartLoad(adData);
        // The placement and both listeners are created only on the first load and reused
        // afterwards.
        if (placement == null) {
            try {
                placement = Tapjoy.getPlacement(placementName, createPlacementListener());
                placement.setVideoListener(createVideoListener());
            } catch (Exception e) {
                loading = false;
                adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", e);
                // placement stays null after a failed creation, so the next load retries it.
                return;
            }
        }

        try {
            placement.requestContent();
        } catch (Exception e) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", e);
        }
    }

    private TJPlacementListener createPlacementListener() {
        return new TJPlacementListener() {

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                // Content available means the download is still pending and onContentReady will
                // follow; no content is reported as no-fill.
                if (placement.isContentAvailable()) {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall has ad but not download finished!");
                    }
                } else {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall has no ad!");
                    }
                    loading = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError tjError) {
                if (DLog.isDebug()){
                    DLog.d("TapjoyOfferWall onRequestFailure!");
                }

                // Unlike the interstitial, failures here clear only loading, since isReady does
                // not read the ready flag.
                loading = false;

                if (tjError != null) {
                    adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                } else {
                    adsListener.onAdError(adData, "error", null);
                }
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                // loading is cleared even when the content is not ready, and in that case no event
                // is sent.
                loading = false;
                if (placement.isContentReady()) {
                    if (DLog.isDebug()){
                        DLog.d("TapjoyOfferWall ad download finished!!");
                    }

                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    if (DLog.isDebug()){
                        DLog.d("TapjoyOfferWall ad not download finished!!");
                    }
                }
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                // Clears the inherited flag, though isReady here asks the placement instead.
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        };
    }

    private TJPlacementVideoListener createVideoListener() {
        return new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {
            }

            @Override
            public void onVideoError(TJPlacement placement, String error) {
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                adsListener.onAdViewEnd(adData);
            }
        };
    }

    @Override
    public void show(String page) {
        // Without a placement, show logs and returns without calling super.show or sending any
        // event.
        if (placement == null){
            DLog.e("TapjoyOfferWall show error! page = "+page);
            return;
        }
        // super.show runs before showContent, so it has run even if showContent then throws.
        super.show(page);
        try {
            placement.showContent();
        }catch (Exception e){
            adsListener.onAdError(adData, "show error!", e);
        }
        if (DLog.isDebug()){
            DLog.d("TapjoyOfferWall show");
        }
    }


    @Override
    public void onResume() {
        try {
            Tapjoy.onActivityStart(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void onPause() {
        try {
            Tapjoy.onActivityStop(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness is whatever the SDK reports for the current placement.
        return (placement != null && placement.isContentReady());
    }

    @Override
    public String getName() {
        return "tapjoy";
    }
}
