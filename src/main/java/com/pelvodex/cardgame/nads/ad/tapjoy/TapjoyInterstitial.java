/*
 * Loads and shows a Tapjoy interstitial placement, turning the SDK's placement and video callbacks
 * into events on the inherited adsListener. loadAd checks the SDK connection and takes the
 * placement name from the ad id. loadPlacement then builds one TJPlacement on first use and asks
 * it for content on every load. Results arrive asynchronously: onRequestSuccess or
 * onRequestFailure first, then onContentReady, which sets the ready flag that isReady reads;
 * onContentDismiss clears it. The inherited loading and ready flags are reset on each failure
 * path.
 */
package com.pelvodex.cardgame.nads.ad.tapjoy;

import android.text.TextUtils;

import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.InterstitialAdAdapter;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyInterstitial extends InterstitialAdAdapter {
    /**
     * Created once in loadPlacement and reused for every later load and show, so the listener
     * bound at creation stays for this adapter's lifetime.
     */
    private TJPlacement placement;
    /**
     * Stays empty unless the ad id has a second "||"-separated part; it is passed to
     * Tapjoy.getPlacement only when the placement is first created.
     */
    private String placementName = "";

    @Override
    public void loadAd() {
        // Without a connection the load fails at once: the error is reported, initAd is started
        // (it returns early if a start is already under way), and loading is cleared. This call
        // does not retry the load itself.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }

        adId = ((AdBase) adData).adId;
        if (!TextUtils.isEmpty(adId)) {
            // The argument is a regex for the literal "||". For an id "a||b" the split gives ["a",
            // "b"] and placementName becomes "b"; an id with no separator gives one element, so
            // placementName keeps its earlier value.
            String[] arr = adId.split("\\|\\|");
            if (arr.length >= 2) {
                placementName = arr[1];
            }

            // Called even when no name was found, so the first placement may be requested with an
            // empty name.
            loadPlacement();
        } else {
            loading = false;
            adsListener.onAdError(adData, "TapjoyInterstitial adData.adId is empty", null);
        }
    }

    private void loadPlacement() {
        try {
            // The current activity is handed to Tapjoy before each request; an exception here is
            // caught by the outer handler.
            Tapjoy.setActivity(BaseAgent.currentActivity);
            // Only the first load builds the placement; later loads go straight to requestContent
            // with the same placement and listener.
            if (placement == null) {
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial getPlacement --" + placementName);
                }
                try {
                    placement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {

                        @Override
                        public void onRequestSuccess(TJPlacement placement) {
                            // Request success only means the server answered. With content, the
                            // load result arrives later through onContentReady; without, it is a
                            // no-fill.
                            if (placement.isContentAvailable()) {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has ad but not download finished!");
                                }
                            } else {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has no ad!");
                                }
                                loading = false;
                                ready = false;
                                adsListener.onAdNoFound(adData);
                            }
                        }

                        @Override
                        public void onRequestFailure(TJPlacement placement, TJError tjError) {
                            if (DLog.isDebug()) {
                                DLog.d("TapjoyInterstitial onRequestFailure!");
                            }

                            loading = false;
                            ready = false;
                            // A null error still produces an error event, with a fixed message.
                            if (tjError != null) {
                                adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                            } else {
                                adsListener.onAdError(adData, "error", null);
                            }
                        }

                        @Override
                        public void onContentReady(TJPlacement placement) {
                            // loading is cleared either way, but only content that reports ready
                            // sets ready and sends onAdLoadSucceeded; otherwise no listener event
                            // follows.
                            loading = false;
                            if (placement.isContentReady()) {
                                ready = true;
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad download finished!!");
                                }

                                adsListener.onAdLoadSucceeded(adData);
                            } else {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad not download finished!!");
                                }
                            }
                        }

                        @Override
                        public void onContentShow(TJPlacement placement) {
                            adsListener.onAdShow(adData);
                        }

                        @Override
                        public void onContentDismiss(TJPlacement placement) {
                            // Clearing ready makes isReady false after the ad closes, until a
                            // later load reaches onContentReady again.
                            ready = false;
                            adsListener.onAdClosed(adData);
                        }

                        // Purchase and reward requests from the placement are ignored.
                        @Override
                        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                        }

                        @Override
                        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                        }
                    });
                } catch (Exception e) {
                    loading = false;
                    ready = false;
                    adsListener.onAdError(adData, "TapjoyInterstitial create Placement error!", e);
                    // Returning here keeps placement null, so the next load tries to create it
                    // again, and setVideoListener is never called on null.
                    return;
                }
                // The video listener is attached once, together with the placement.
                placement.setVideoListener(createVideoListener());
            }
            placement.requestContent();
            // The start-load event is sent only after requestContent returns without throwing.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "TapjoyInterstitial load ad Error!", e);
        }
    }

    private TJPlacementVideoListener createVideoListener() {
        return new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {
            }

            @Override
            public void onVideoError(TJPlacement placement, String error) {
                // Video errors are reported as ad errors but leave loading and ready unchanged.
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
        try {
            // With no placement yet, show does nothing and sends no event; otherwise the page is
            // stored on the ad data before showing.
            if (placement != null) {
                ((AdBase) adData).page = page;
                placement.showContent();
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial show");
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        }
    }


    @Override
    public void onResume() {
        try {
            // onResume and onPause forward the host activity's start and stop to Tapjoy; failures
            // are only logged.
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
        // Relies on the ready flag, which is set only in onContentReady and cleared on dismiss or
        // failure.
        return (placement != null && ready);
    }

    @Override
    public String getName() {
        return "tapjoy";
    }
}
