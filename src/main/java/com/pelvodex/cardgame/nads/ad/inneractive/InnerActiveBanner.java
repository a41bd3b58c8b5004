/*
 * Loads an Inneractive banner into a LinearLayout whose size depends on
 * AdConfigService.banner_style and AdSize. loadAd takes the spot id from adId, builds the
 * container, then creates a spot with an ad-view unit controller and a video content controller,
 * registers the request listener and requests an ad. On success the request listener checks that
 * the reporting spot is the current one, sets ready, notifies adsListener and binds the ad into
 * bannerView. The ready flag is cleared again by an impression or by getBannerView, so each loaded
 * banner is reported as available only until it is handed out or shown.
 */
package com.pelvodex.cardgame.nads.ad.inneractive;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvodex.cardgame.ads.common.AdSize;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.BannerAdAdapter;
import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

public class InnerActiveBanner extends BannerAdAdapter {

    LinearLayout bannerView;
    InneractiveAdSpot spot;

    @Override
    public void loadAd() {
        // adId must hold exactly one "_": for example "ia_12345" splits into ["ia", "12345"] and
        // gives spot id "12345", while "ia" or "a_b_c" give length 1 or 3 and leave the id empty.
        adId = ((AdBase) adData).adId;
        if (!InnerActiveSDK.initialized) {
            InnerActiveSDK.init();
        }
        // The spot id is the part after the "_" separator
        String[] ids = adId.split("_");
        String bannerAdSpotId = "";
        if (ids.length == 2) {
            bannerAdSpotId = ids[1];
        }
        
        // An empty spot id returns here before onAdStartLoad, so adsListener gets no callback and
        // loading is left as it was.
        if (TextUtils.isEmpty(bannerAdSpotId)) {
            if (DLog.isDebug()) DLog.d("InnerActiveBanner", "loadAd", adData.name, "banner", ((AdBase) adData).page, "inneractive spotid is null");
            return;
        }
        
        if (DLog.isDebug()) DLog.d("InnerActiveBanner", "loadAd", adData.name, "banner", ((AdBase) adData).page, "inneractive Banner init spotId: " + bannerAdSpotId);
        
        // The container is created before the request, because the success callback binds the ad
        // into this view.
        bannerView = new LinearLayout(AppStart.mApp);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setBackgroundResource(android.R.color.transparent);
        // Style 0 uses a fixed 320x50 dp box scaled to pixels: at density 2.0 that is 640x100 px.
        // Any other style fills the parent's width, 90 dp high for the 728 size and 50 dp
        // otherwise.
        if (AdConfigService.banner_style == 0)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(320 * AdSize.density), (int)(50 * AdSize.density));
            bannerView.setLayoutParams(params);
        }
        else
        {
            if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_728)
            {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(90 * AdSize.density));
                bannerView.setLayoutParams(params);
            }
            else
            {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(50 * AdSize.density));
                bannerView.setLayoutParams(params);
            }
        }

        
        // A new spot replaces the field on every load, which is what the identity check in the
        // success callback compares against.
        spot = InneractiveAdSpotManager.get().createSpot();

        //Configure the unit controller and add it to the spot
        InneractiveAdViewUnitController adViewController = new InneractiveAdViewUnitController();
        spot.addUnitController(adViewController);

        //Set the request listener to be notified of ad spot request events.
        spot.setRequestListener(createRequestListener());

        //Configure the video controller
        InneractiveAdViewVideoContentController videoContentController = new InneractiveAdViewVideoContentController();
        adViewController.addContentController(videoContentController);

        //Make an ad request
        InneractiveAdRequest request = new InneractiveAdRequest(bannerAdSpotId);

        try {
            // Listeners are told the load has started before the request goes out; any exception
            // from here on resets loading and is only logged.
            adsListener.onAdStartLoad(adData);

            if (spot == null) {
                loading = false;
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "loadAd", adData.name, "banner", ((AdBase) adData).page, "inneractive Banner loadAd error params empty");
                return;
            }

            spot.requestAd(request);
        } catch (Exception e) {
            loading = false;
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Builds the per-load request listener; it reads the spot field at callback time, not the spot
     * it was registered on.
     */
    private InneractiveAdSpot.RequestListener createRequestListener() {
        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {

            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                /* Called when an ad was successfully received */
                loading = false;
                // If loadAd ran again before this callback, spot now points to the newer spot, so
                // a result from the older one is reported as no fill instead of being bound.
                if (adSpot != spot) {
                    if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createRequestListener", adData.name, "banner", ((AdBase) adData).page, "inneractive Wrong Banner Spot: Received - " + adSpot + ", Actual - " + spot);
                    ready = false;
                    adsListener.onAdNoFound(adData);
                } else {
                    if (adSpot.isReady()) {
                        ready = true;
                        adsListener.onAdLoadSucceeded(adData);
                        // The cast holds because the only unit controller added to this spot is
                        // the InneractiveAdViewUnitController from loadAd.
                        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
                        InneractiveAdViewEventsListener ls = createEventsListener();
                        controller.setEventsListener(ls);
                        // Binding puts the received ad into bannerView; the view is only shown
                        // once getBannerView hands it out.
                        controller.bindView(bannerView);
                    } else {
                        // The spot reported success but holds no displayable ad: a no fill.
                        ready = false;
                        DLog.d("InnerActiveBanner", "createRequestListener", adData.name, "banner", ((AdBase) adData).page, "inneractive Ad load Succeded ,But not Ad for give you!_->" + String.valueOf(adSpot.getAdContent()));
                        adsListener.onAdNoFound(adData);
                    }
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                /* Called when ad request has failed */
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createRequestListener", adData.name, "banner", ((AdBase) adData).page, "inneractive Banner loadAd fail errorcode: " + errorCode);
                ready = false;
                loading = false;
                // The SDK error code's text is passed as the error message, with no exception.
                adsListener.onAdError(adData, errorCode.toString(), null);
            }
        };

        return requestListener;
    }

    /**
     * Events listener attached after each successful load; it only clears ready on impression and
     * forwards clicks, and the other events are just logged.
     */
    final InneractiveAdViewEventsListener createEventsListener() {
        InneractiveAdViewEventsListener eventsListener = new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {
                // Once the banner has been shown, it is no longer reported as ready.
                ready = false;
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdWillCloseInternalBrowser");
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdWillOpenExternalApp");
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "onAdEnteredErrorState", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdEnteredErrorState");
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot adSpot) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdExpanded");
            }

            @Override
            public void onAdResized(InneractiveAdSpot adSpot) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdResized");
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot adSpot) {
                if (DLog.isDebug()) DLog.d("InnerActiveBanner", "createEventListener", adData.name, "banner", ((AdBase) adData).page, "inneractive EventsListener onAdCollapsed");
            }
        };

        return eventsListener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public View getBannerView() {
        // Handing out the view counts as using this load, so isReady is false until the next
        // successful request.
        ready = false;
        return bannerView;
    }

    @Override
    public String getName() {
        return "inneractive";
    }
}
