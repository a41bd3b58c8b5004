/*
 * Fetches Facebook bid responses for a 50-pixel-high banner and keeps them in a pool trimmed to
 * two. The best-priced one is offered as currentBidResponse, and its price becomes adData's score
 * for the outer auction that AdManager runs. loadAd checks limits and drops stale responses, then
 * requestBidding asks for a bid and handles the reply on the UI thread. AdManager answers through
 * win, which loads an AdView from the current payload, or through loss, which sends a loss notice
 * and starts random bidding. At show time, getBannerView notifies the loaded response as winner
 * and closes bidding until a later reply reopens it.
 */
package com.pelvodex.cardgame.nads.ad.fbidding;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.AdManager;
import com.pelvodex.cardgame.nads.ad.BannerAdAdapter;
import com.pelvodex.cardgame.nads.ad.BiddingAdapter;
import com.pelvodex.cardgame.nads.model.AdsData;
import com.pelvodex.cardgame.nads.model.BidResponseAdBean;
import com.pelvodex.cardgame.nads.service.AdCtrlManager;
import com.pelvodex.cardgame.nads.util.SparseArrayUtils;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class FbiddingBanner extends BannerAdAdapter implements BiddingAdapter {
    /**
     * Epoch seconds of the last successful bid reply; loadTimeMap holds milliseconds instead.
     */
    public long loadTime;
    /**
     * Counts loadAd calls that pass the shouldLoad and adData check.
     */
    public int loadNum = 0;
    /**
     * Set once win starts loading a payload and cleared when a different response becomes current,
     * so win loads each current response at most once.
     */
    public boolean winNum;
    public FBAdBidResponse currentBidResponse; //标记当前正在展示的bidding回执
    /**
     * Cleared when a banner loads and set again by loadAdBanner; while false, loadAd returns
     * without asking for bids.
     */
    boolean shouldLoad = true;
    /**
     * Pool of successful bid replies; each successful reply trims it back to two by notifying and
     * removing the lowest.
     */
    public ArrayList<FBAdBidResponse> fbAdBidResponseArrayList = new ArrayList<>();
    /**
     * Fetch time in milliseconds per response, keyed by the string of its toString hash code, the
     * same key loadAd uses to find stale entries.
     */
    public HashMap<String, Long> loadTimeMap = new HashMap<>();
    private String placementId;
    private String appId;
    public boolean isStartRandomBidding = false;
    /**
     * Set after a loss notice so loss sends only one per round; cleared when a reply reopens the
     * outer auction.
     */
    public boolean loss = false;


    @Override
    public void loadAd() {
        // Clearing loading here keeps a later loadAd(AdBase) from being blocked by it.
        if (!shouldLoad || adData == null) {
            loading = false;
            return;
        }
        loadNum++;
        try {
            //初始化测试设备
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            //设置已为子导向
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            placementId = ((AdBase) adData).adId;
            // appId is the text before the first underscore, so "A_B" gives "A". With no
            // underscore, substring throws and the catch below ends the load and clears loading.
            appId = placementId.substring(0, placementId.indexOf("_"));
            // canLoad casts adData to AdsData, so an adData of another type ends in the catch
            // below.
            if (!canLoad()) {
                loading = false;
                return;
            }
            for (int i = 0; i < fbAdBidResponseArrayList.size(); i++) {
                FBAdBidResponse fbAdBidResponse = fbAdBidResponseArrayList.get(i);
                // Same key derivation as in the reply handler, so responses with equal toString
                // share one map entry.
                final String fbids = String.valueOf(fbAdBidResponse.toString().hashCode());
                // Drops responses that arrived more than 1800 seconds (30 minutes) ago, the current
                // one too. No loss notice is sent for them.
                if (loadTimeMap.containsKey(fbids) && (System.currentTimeMillis() - loadTimeMap.get(fbids)) / 1000 > 1800) {
                    fbAdBidResponseArrayList.remove(i);
                    loadTimeMap.remove(fbids);
                    if (fbAdBidResponse == currentBidResponse) {
                        currentBidResponse = null;
                    }
                    DLog.d("FbiddingBanner ...后台超时30分钟过滤已经超时的response 从集合移除该bid回执价格 ");
                    //移除后下标回退，不跳过下一个回执
                    i--;
                }
            }
            // Stays true until the reply handler clears it on the UI thread.
            loading = true;
            requestBidding(AppStart.mApp);
        } catch (Exception e) {
            loading = false;
            DLog.e("loadAd error", e);
        }
    }

    /**
     * 检查是否加载,条件为：
     * 1.未达到最大展示数；
     * 2.初始化受close_init的控制;
     * 3.加载受close_load的控制;
     */
    private boolean canLoad() {
        AdsData adsData = (AdsData) adData;
        // Example: max_impressions 5 and had_impressions 5 make isMAx true and stop loading; 5 and
        // 4 let it go on to the control checks.
        boolean isMAx = adsData.current_impressions.max_impressions <= adsData.current_impressions.had_impressions;
        if (isMAx) {
            DLog.d("native _Fbidding isMAX " + isMAx + "bidding到了最大的展示数 ->return");
            return false;
        }
        // 2.初始化受close_init的控制
        boolean close_init = AdCtrlManager.getInstance().checkInit(adsData.type, adsData.name);
        // 3.加载受close_load的控制
        boolean close_load = AdCtrlManager.getInstance().checkLoad(adsData.type, adsData.name, adsData.adId);
        // Loading goes on only when both checks return true.
        if (!close_init || !close_load) {
            DLog.d("native _Fbidding ...检查初始化受close_init控制与否 : " + close_init
                    + "  检查加载受close_load控制与否 : " + close_load + " -> returen");
            return false;
        }
        return true;
    }

    /**
     * Reopens loading after a successful banner load cleared shouldLoad, then loads at once.
     */
    public void loadAdBanner() {
        shouldLoad = true;
        loadAd();
    }

    /**
     * Listener for the AdView built in win; it sets ready, which isReady returns, and forwards
     * error, load and click events to adsListener with adData.
     */
    final AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ready = true;
                // Blocks further loadAd calls until loadAdBanner is called.
                shouldLoad = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
    }

    /**
     * Builds a bid request that uses appId as both app and platform id, plus the placement from
     * adData, then handles the reply in the callback.
     */
    private void requestBidding(Context context) {
        if (DLog.isDebug()) {
            DLog.d("FbiddingBanner", "开始请求fbiddingBanner回执...", adData.name, "banner", ((AdBase) adData).page,
                    "fbiddingBanner placementId = " + placementId + " appId = " + appId);
        }

        //初始化FBAdBidRequest类 传递当前广告的广告位id和appId 以及想购买的广告尺寸
        FBAdBidRequest fbAdBidRequest = new FBAdBidRequest(context, appId, placementId,
                FBAdBidFormat.BANNER_HEIGHT_50)
                .withPlatformId(appId);
        if (DLog.isDebug()) {
            DLog.d("FbiddingBanner", "开始拉取fbiddingBanner回执...", adData.name, "banner", ((AdBase) adData).page,
                    "fbiddingBanner start getFBBid " + placementId);
        }
        //请求bid
        fbAdBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(final FBAdBidResponse fbAdBidResponse) {
                //回到主线程处理回执
                BaseAgent.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared for both success and failure so the next loadAd(AdBase) can run.
                        loading = false;
                        if (fbAdBidResponse.isSuccess()) {
                            loadTime = System.currentTimeMillis() / 1000;
                            DLog.d("fbiddingBanner bidding成功拉取回执时间... " + loadTime);
                            // Recorded in milliseconds; loadAd divides the difference by 1000 when
                            // testing the 1800-second limit.
                            loadTimeMap.put(String.valueOf(fbAdBidResponse.toString().hashCode()), System.currentTimeMillis());
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingBanner", "fbiddingBanner回执拉取成功!", adData.name, "banner", ((AdBase) adData).page,
                                        "fbiddingBanner fbAdBidResponse: " + String.valueOf(fbAdBidResponse.isSuccess()));
                            }

                            // 将该回执添加到集合中
                            fbAdBidResponseArrayList.add(fbAdBidResponse);
                            FBAdBidResponse fbAdBidResponse1 = fbAdBidResponse;  //此处为最新的回执
                            DLog.d("FbiddingBanner", "获取当前最新的回执价格...", adData.name, "banner", null, "最新内竞价格为: " + fbAdBidResponse1.getPrice() + " 已添加到集合中...");

                            DLog.d("FbiddingBanner", "开始bidding内部竞价...", adData.name, "banner", ((AdBase) adData).page, "fbiddingBanner  bidding");

                            // Only feeds a log line further down; the selection itself uses
                            // fbAdBidResponse1.
                            boolean isHighestPrice = true;
                            //集合大小为2时打印价格，为3时剔除最低价
                            if (fbAdBidResponseArrayList.size() == 2) {
                                //循环内竞价...
                                for (FBAdBidResponse fbAdBidResponse2 : fbAdBidResponseArrayList) {
                                    DLog.d("FbiddingBanner", "内竞...", adData.name, "banner", ((AdBase) adData).page, "该集合大小为2，集合的Price为: " + fbAdBidResponse2.getPrice());

                                }
                            }
                            // Leaves fbAdBidResponse1 as the highest price in the pool, new reply
                            // included, and ties keep the new one. Example: pool [2.0, 1.5] plus a
                            // new 1.8 gives 2.0.
                            for (FBAdBidResponse fbAdBidResponse2 : fbAdBidResponseArrayList) {
                                //循环集合，若获取的新回执Price低于集合里最高的
                                if (fbAdBidResponse1.getPrice() >= fbAdBidResponse2.getPrice()) {
                                    // 继续
                                } else {
                                    DLog.d("FbiddingBanner", "内竞..", adData.name, "banner", ((AdBase) adData).page,
                                            "获取的新回执价格低于集合里最高价格  新回执价格: " + fbAdBidResponse1.getPrice() + " 集合最高价格 : " + fbAdBidResponse2.getPrice());
                                    isHighestPrice = false;  //false 获取的新回执价格低于集合里最高价格
                                    fbAdBidResponse1 = fbAdBidResponse2;
                                }
                            }

                            //判断当集合大小为3时，移除最小值,并发送loss
                            if (fbAdBidResponseArrayList.size() == 3) {
                                FBAdBidResponse fbAdBidResponse2 = null;
                                for (FBAdBidResponse fbAdBidResponse3 : fbAdBidResponseArrayList) {
                                    DLog.d("FbiddingBanner", "bidding集合里的价格为..."
                                            , adData.name, "banner", ((AdBase) adData).page, "Price: " + fbAdBidResponse3.getPrice() + " ");
                                    //第一个值先作为最低价
                                    if (fbAdBidResponse2 == null) {
                                        fbAdBidResponse2 = fbAdBidResponse3;
                                    }
                                    if (fbAdBidResponse2.getPrice() > fbAdBidResponse3.getPrice()) {
                                        fbAdBidResponse2 = fbAdBidResponse3;
                                    }
                                }
                                DLog.d("FbiddingBanner", "集合大小为3，bidding内竞价...", adData.name, "banner", ((AdBase) adData).page, "移除最低价: " + fbAdBidResponse2.getPrice() + "，发送loss....");
                                //内竞失败发送loss 然后移除
                                fbAdBidResponse2.notifyLoss();
                                fbAdBidResponseArrayList.remove(fbAdBidResponse2);  //如果内竞失败给当前最小值的bidding发送loss；
                            }

                            if (!isHighestPrice) {
                                DLog.d("FbiddingBanner", "获取当前最新的回执价格...", adData.name, "banner", null, " 内竞失败 ");
                            }

                            // Only a change of best resets winNum, updates the score and restarts
                            // the bidding check; an unchanged best leaves all three as they are.
                            if (fbAdBidResponse1 != currentBidResponse) {
                                currentBidResponse = fbAdBidResponse1;
                                winNum = false;

                                //获取最新的bidding请求回来的价格 给到AdsData中的score
                                if (adData != null && adData instanceof AdsData) {
                                    ((AdsData) adData).score = currentBidResponse.getPrice();
                                }
                                AdManager.getInstance().startCheckBidding("banner");
                            }

                        } else {
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingBanner", "bidBanner", adData.name, "banner", ((AdBase) adData).page,
                                        "fbidding isSuccess ErrorMessage:" + fbAdBidResponse.getErrorMessage() + " HttpStatusCode:" + fbAdBidResponse.getHttpStatusCode());
                            }
                            //bid请求失败时判断缓存池集合里是否有值
                            if (fbAdBidResponseArrayList.isEmpty()) {
                                DLog.d("FbiddingBanner...bid请求失败判断缓存池集合内没有值直接 ->return");
                                return;
                            }

                            // The shown or expired response has left the pool: the best one that
                            // stays becomes the current one.
                            if (currentBidResponse == null) {
                                for (FBAdBidResponse pooled : fbAdBidResponseArrayList) {
                                    if (currentBidResponse == null || pooled.getPrice() > currentBidResponse.getPrice()) {
                                        currentBidResponse = pooled;
                                    }
                                }
                                winNum = false;
                            }
                            //获取最新的bidding请求回来的价格 给到AdsData中的score
                            if (adData != null && adData instanceof AdsData) {
                                ((AdsData) adData).score = currentBidResponse.getPrice();
                            }
                            DLog.d("FbiddingBanner" + "bid请求失败...缓存池集合内有值取值集合最高价去外竞开始外竞... 价格为：" + currentBidResponse.getPrice());
                        }
                        // While a banner is on show, the outer auction stays closed and loss is
                        // not reset.
                        if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, "banner".hashCode())) {
                            DLog.d("FbiddingBanner", "判断当前是否有广告正在展示...", "checkFBidding", "banner", null, "正在展示广告,逻辑停止...  -> 返回return");
                            return;
                        }
                        DLog.d("FbiddingBanner", "判断当前是否有广告正在展示...", "checkFBidding", "banner", null, "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
                        // Clearing loss lets the next loss call send a fresh notice for this
                        // round.
                        loss = false;
                        AdManager.getInstance();
                        // getBannerView sets this back to false at show time.
                        AdManager.canbidValueMap.put("banner", true);  // true 代表当前没有广告正在展示
                        AdManager.getInstance().checkFBidding("banner");
                    }
                });
            }
        });
    }

    @Override
    public boolean isFbidPriceSuccess() {
        // True only when a current response exists and reports success.
        return currentBidResponse != null && currentBidResponse.isSuccess();
    }

    /**
     * Created by each win and returned by getBannerView; null until the first win runs.
     */
    AdView adView;
    /**
     * The response whose payload win loaded into adView, which a newer best may have replaced as
     * currentBidResponse since.
     */
    private FBAdBidResponse loadedBidResponse;

    @Override
    public View getBannerView() {
        // Runs at show time. The response whose payload is shown is notified as winner once, then
        // removed from the pool; it and the current one are cleared. Bidding stays closed through
        // canbid=false and the stopped random bidding.
        if (loadedBidResponse != null) {
            DLog.d("FbiddingBanner", "bidding外竞价", "fbidding", "banner", null,
                    "Ad score < fbidding price fbidding send win ");
            loadedBidResponse.notifyWin();
            DLog.d("FbiddingBanner", "bidding缓存池中移除当前回执...", "fbidding", "banner", null,
                    "移除当前回执的价格..." + loadedBidResponse.getPrice());
            // Removing it keeps a shown bid from being offered again; the next reply then picks
            // its best from what remains.
            fbAdBidResponseArrayList.remove(loadedBidResponse);
        }
        loadedBidResponse = null;
        currentBidResponse = null;
        DLog.d("FbiddingBanner", "bidding展示广告", "fbidding", "banner", null, "canBid 置为 false");
        AdManager.canbidValueMap.put("banner", false);
        DLog.d("FbiddingBanner", "bidding", "fbidding", "banner", null, "关闭随机拉取...");
        AdManager.getInstance().stopRadomBidding("banner");
        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }


    @Override
    public String getName() {
        return "fbidding";
    }

    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {
        // Always null; this adapter's price reaches AdManager through the score on adData.
        return null;
    }

    @Override
    public void win(BidResponseAdBean payloadBean) {
        // payloadBean is not used; the payload comes from currentBidResponse.
        if (winNum) {
            DLog.d("FbiddingBanner","已经竞价成功...","fbAdBidResponse","banner",null,"逻辑停止...返回！");
            return;
        }
        if (currentBidResponse == null) {
            DLog.d("FbiddingBanner","检测请求回来的回执是null...","fbAdBidResponse","banner",null,"fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        DLog.d("FbiddingBanner","开始去拉取广告load bidAd...","fbAdBidResponse","banner",null,"loadAdFromBid！");
        // Set before posting, so a second win call returns at the first check while the load is
        // still queued.
        winNum = true;
        AdManager.getInstance().stopCheckBidding("banner");
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because getBannerView can clear currentBidResponse before the
                // posted runnable runs.
                if (currentBidResponse == null) {
                    DLog.d("FbiddingBanner","检测请求回来的回执是null...","fbAdBidResponse","Banner",null,"fbAdBidResponse is null -> 逻辑停止...返回！");
                    return;
                }
                adView = new AdView(AppStart.mApp, currentBidResponse.getPlacementId(), AdSize.BANNER_HEIGHT_50);
                adView.setGravity(Gravity.BOTTOM);
                adView.setAdListener(createAdListener());
                adsListener.onAdStartLoad(adData);
                // Captured before loadAdFromBid so that it matches the payload passed below.
                loadedBidResponse = currentBidResponse;
                adView.loadAdFromBid(currentBidResponse.getPayload());
            }
        });
    }
    @Override
    public void loss(BidResponseAdBean payloadBean) {
        // payloadBean is not used; the notice goes to currentBidResponse, which stays current and
        // pooled.
        if(loss){
            return;
        }
        if(currentBidResponse == null){
            DLog.d("FbiddingBanner","检测请求回来的回执是null...","fbAdBidResponse","banner",null,"fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        currentBidResponse.notifyLoss();
        loss = true;
        // Random bidding stays on until getBannerView stops it at show time.
        AdManager.getInstance().startRandomBidding("banner");
    }

    @Override
    public void loadAd(AdBase adData) {
        // The parameter shadows the field: a null argument keeps the old adData but still returns
        // at the check below.
        if(adData != null){
            this.adData = adData;
        }
        // Skips while a bid request is in flight; these checks read the parameter, not the field.
        if (loading || adData ==null ||adData.adId == null ||  TextUtils.isEmpty(adData.adId)) {
            return;
        }
        // After the assignment above, the parameter and this.adData are the same object, so both
        // lines reset one object.
        adData.adLoadedTime = 0;
        this.adData.adStartLoadTime = System.currentTimeMillis();
        this.adData.lastLoadFailedTime = 0;
        // loadAd clears loading again if it stops early or fails.
        loading = true;
        loadAd();
    }

    public void isBiddingAdTimeOut() {
        // Drops the current response from the pool and clears adLoadedTime, but leaves
        // currentBidResponse and the score unchanged.
        fbAdBidResponseArrayList.remove(currentBidResponse);
        adData.adLoadedTime = 0;
        DLog.d("FbiddingBanner_biddingTimeOut...移除该广告以及集合的_价格: " + currentBidResponse.getPrice());
    }

}
