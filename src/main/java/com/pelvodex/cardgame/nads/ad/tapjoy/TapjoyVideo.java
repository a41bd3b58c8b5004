/*
 * Loads and shows a Tapjoy video placement, following the same steps as the interstitial and
 * offer-wall adapters. loadAd checks the connection and picks the placement name. loadVideo then
 * sets the activity, creates the placement with both listeners once and requests content. Unlike
 * the others, onContentDismiss sends onRewarded before onAdClosed when the inherited needRewarded
 * flag is set; readiness is read from the placement.
 */
package com.pelvodex.cardgame.nads.ad.tapjoy;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.VideoAdAdapter;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyVideo extends VideoAdAdapter {

    private TJPlacement placement;
    /**
     * Set from the part of the ad id after "||"; for "a||b" it becomes "b". Without a separator it
     * keeps its earlier value, which starts empty.
     */
    private String placementName = "";

    @Override
    public void loadAd() {
        // When not connected, the error is reported, SDK setup is started, loading is cleared and
        // the method stops; the load is not retried here.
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
            loadVideo();
        } else {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo adData.adId is empty", null);
        }

    }

    private void loadVideo() {
        if (DLog.isDebug()) {
            DLog.d("TapjoyVideo loadVideo - Tapjoy.getPlacement --" + placementName);
        }

        // A failure to set the activity ends the load with no start-load event.
        try {
            Tapjoy.setActivity(BaseAgent.currentActivity);
        } catch (Exception e) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo load ad Error!", e);
            return;
        }

        // Built only on the first load; later loads reuse it and its listeners.
        if (placement == null) {
            try {
                placement = Tapjoy.getPlacement(placementName, createPlacementListener());
                placement.setVideoListener(createVideoListener());
            } catch (Exception e) {
                loading = false;
                adsListener.onAdError(adData, "TapjoyVideo create Placement error!", e);
                // Leaving placement null lets the next load try to create it again.
                return;
            }
        }

        try {
            placement.requestContent();
            // As in the interstitial, the start-load event follows only a request that did not
            // throw.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo create Placement error!", e);
        }
    }

    private TJPlacementListener createPlacementListener() {
        return new TJPlacementListener() {

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                // Available content means onContentReady is still to come; no content ends the
                // load as no-fill.
                if (placement.isContentAvailable()) {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyVideo has ad but not download finished!");
                    }
                } else {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyVideo has no ad!");
                    }
                    loading = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError tjError) {
                if (DLog.isDebug()){
                    DLog.d("TapjoyVideo onRequestFailure!");
                }

                // Only loading is reset, because isReady reads the placement and not the ready
                // flag.
                loading = false;

                if (tjError != null) {
                    adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                } else {
                    adsListener.onAdError(adData, "error", null);
                }
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                // Cleared even when the content is not ready; that case sends no event.
                loading = false;
                if (placement.isContentReady()) {
                    if (DLog.isDebug()){
                        DLog.d("TapjoyVideo ad download finished!!");
                    }

                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    if (DLog.isDebug()){
                        DLog.d("TapjoyVideo ad not download finished!!");
                    }
                }
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                ready = false;
                // The reward event comes before the close event and depends only on needRewarded.
                if (needRewarded) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            // Tapjoy reward requests are ignored; the reward event is sent only from
            // onContentDismiss.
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
                // Completion is reported as a view-end event, separate from the reward sent on
                // dismiss.
                adsListener.onAdViewEnd(adData);
            }
        };
    }

    @Override
    public void show(String page) {
        // With no placement, nothing is shown, no event is sent and super.show is skipped.
        if (placement == null){
            DLog.e("Tapjoy video show error! page = "+page);
            return;
        }
        // super.show runs first, so it has run even if showContent throws.
        super.show(page);
        try {
            placement.showContent();
        }catch (Exception e){
            adsListener.onAdError(adData, "show error!", e);
        }

        if (DLog.isDebug()){
            DLog.d("TapjoyVideo show");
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
        // Readiness is read from the SDK placement, not from the ready flag.
        return (placement != null && placement.isContentReady());
    }

    @Override
    public String getName() {
        return "tapjoy";
    }
}
