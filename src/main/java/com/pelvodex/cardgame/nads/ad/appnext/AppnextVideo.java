/*
 * Wraps an Appnext rewarded video and turns its SDK callbacks into events on the inherited
 * adsListener. loadAd builds the RewardedVideo once, using the current activity, and gives a
 * single listener object every callback hook before starting a load. show records the page and
 * plays the ad, and isReady asks the SDK whether an ad is loaded. onDestroy releases the video and
 * clears the field, so the next loadAd builds a fresh one.
 */
package com.pelvodex.cardgame.nads.ad.appnext;

import android.app.Activity;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.VideoAdAdapter;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;

public class AppnextVideo extends VideoAdAdapter {
    private RewardedVideo rewardedVideo;

    @Override
    public void loadAd() {
        // The video is tied to whichever activity is current on the first successful build; if
        // there is none, nothing is created.
        Activity activity = BaseAgent.currentActivity;
        if (rewardedVideo == null && activity != null) {
            try {
                rewardedVideo = new RewardedVideo(activity, ((AdBase) adData).adId);
                AppnextListener listener = createAdListener();
                rewardedVideo.setOnAdLoadedCallback(listener);
                rewardedVideo.setOnAdOpenedCallback(listener);
                rewardedVideo.setOnAdClickedCallback(listener);
                rewardedVideo.setOnAdClosedCallback(listener);
                rewardedVideo.setOnAdErrorCallback(listener);
                rewardedVideo.setOnVideoEndedCallback(listener);
            } catch (Exception e) {
                DLog.e("initAd error", e);;
            }
        }
        // This covers both a missing activity and a constructor that threw; an error event is sent
        // instead of a load.
        if (rewardedVideo == null) {
            loading = false;
            adsListener.onAdError(adData, "rewardedVideo is null", null);
            return;
        }
        adsListener.onAdStartLoad(adData);
        rewardedVideo.loadAd();
    }

    public AppnextListener createAdListener() {
        return new AppnextListener() {
            @Override
            public void adLoaded(String s) {
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void adError(String error) {
                loading = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void adOpened() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void adClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                // The reward is reported on close, before onAdClosed, and only when the inherited
                // needRewarded flag is set; the end of the video is reported separately through
                // videoEnded.
                if (needRewarded) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
            }

            // A no-argument form that does the same as adLoaded(String).
            public void adLoaded() {
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void videoEnded() {
                adsListener.onAdViewEnd(adData);
            }
        };
    }

    @Override
    public void show(String page) {
        try {
            // Without a built video this does nothing and fires no event.
            if (rewardedVideo != null) {
                ((AdBase) adData).page = page;
                rewardedVideo.showAd();
            }
        } catch (Exception e) {
            DLog.e("show error", e);;
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (rewardedVideo != null) {
                rewardedVideo.destroy();
                // Clearing the field lets loadAd build a new instance against the then-current
                // activity.
                rewardedVideo = null;
            }
        } catch (Exception e) {
            DLog.e("destroy error", e);;
        }
    }

    @Override
    public boolean isReady() {
        try {
            if (rewardedVideo != null) {
                // Readiness comes from the SDK, not from a local flag; no video or an exception
                // gives false.
                return rewardedVideo.isAdLoaded();
            }
        } catch (Exception e) {
            DLog.e("ready error", e);;
        }
        return false;
    }

    @Override
    public String getName() {
        return "appnext";
    }
}
