/*
 * Wraps an MTGRewardVideoHandler in VideoAdAdapter. loadAd parses the unit ID, builds the handler
 * once with its listener and a connectivity receiver, and loads. The listener sets ready and
 * loading and passes events to adsListener with adData. show clears ready at once and plays the ad
 * with either the configured reward ID or a fixed item name and amount. The handler is reused, so
 * its unit ID and activity stay fixed from the first load.
 */
package com.pelvodex.cardgame.nads.ad.mobvista;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.VideoAdAdapter;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.videocommon.download.NetStateOnReceive;

public class MobvistaVideo extends VideoAdAdapter {

    private MTGRewardVideoHandler rewardHandler;
    private String unitId;

    @Override
    public void loadAd() {
        // adId must split on "_" into three parts; for "a_b_123", unitId becomes "123". A wrong
        // count is only logged and returns before onAdInit, so no event is sent.
        adId = ((AdBase) adData).adId;
        if (!TextUtils.isEmpty(adId)) {
            String[] ids = adId.split("_");
            if (ids.length != 3) {
                DLog.e("adId is  error " + adId);
                return;
            }
            unitId = ids[2];
        }
        adsListener.onAdInit(adData);
        try {
            // Setting the global flag, creating the handler and registering the connectivity
            // receiver happen only on the first load, so each adapter instance registers the
            // receiver once.
            if (rewardHandler == null) {
                MIntegralConstans.IS_DOWANLOAD_FINSH_PLAY = true;
                // Bound to the activity that is current at the first load.
                rewardHandler = new MTGRewardVideoHandler(BaseAgent.currentActivity, unitId);
                NetStateOnReceive receive = new NetStateOnReceive();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                AppStart.mApp.registerReceiver(receive, filter);
                rewardHandler.setRewardVideoListener(createListener());
            }
            // load runs on every call, reusing the existing handler and its listener.
            rewardHandler.load();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
            loading = false;
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        if (rewardHandler != null) {
            ((AdBase)adData).page = page;
            // ready is cleared before showing, so isReady is false during playback and after a
            // failed show.
            ready = false;
            // With no configured reward ID, the handler is shown with a fixed reward name and
            // amount.
            if (TextUtils.isEmpty(Constant.mobvistaRewardID)) {
                rewardHandler.show("Virtual Item", "1");
            } else {
                rewardHandler.show(Constant.mobvistaRewardID);
            }
        }
    }

    private RewardVideoListener createListener() {
        return new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            // A failed load reports onAdNoFound rather than onAdError, unlike a failed show.
            @Override
            public void onVideoLoadFail(String s) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onShowFail(String error) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onAdShow() {
                adsListener.onAdShow(adData);
            }

            // The reward needs needRewarded and the SDK's flag b that the video was watched to
            // the end, and always comes before close.
            @Override
            public void onAdClose(boolean b, String s, float v) {
                if (needRewarded && b) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
                loading = false;
                ready = false;
            }

            @Override
            public void onVideoAdClicked(String s) {
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "mobvista";
    }
}
