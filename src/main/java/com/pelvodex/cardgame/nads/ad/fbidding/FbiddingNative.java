/*
 * Gets native-ad bids from the Facebook ads SDK, keeps the returned bids, loads the ad of a
 * winning bid and draws it into the host layout. loadAd checks the impression cap and control
 * flags, drops expired bids and sends a bid request. The callback stores the response, keeps the
 * two best and hands control to AdManager, which later calls getMaxBidResponseAdBean and then win
 * or loss. win loads the ad from the bid payload, and its listener adds the bean to bidAdsList.
 * isReady then picks the best live loaded bid into bidToShow, which bindView draws before it sends
 * the win notice and removes that bid from both lists.
 */
package com.pelvodex.cardgame.nads.ad.fbidding;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.common.AdType;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.AdManager;
import com.pelvodex.cardgame.nads.ad.BiddingAdapter;
import com.pelvodex.cardgame.nads.ad.NativeAdAdapter;
import com.pelvodex.cardgame.nads.model.AdsData;
import com.pelvodex.cardgame.nads.model.BidResponseAdBean;
import com.pelvodex.cardgame.nads.model.BidResponseSort;
import com.pelvodex.cardgame.nads.service.AdCtrlManager;
import com.pelvodex.cardgame.nads.util.SparseArrayUtils;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds bid state across loads: the same BidResponseAdBean objects sit in both lists, so each
 * removal path below clears a bean from whichever lists hold it.
 */
public class FbiddingNative extends NativeAdAdapter implements BiddingAdapter {
    /**
     * Kept in bidSorter order after each successful response and cut to at most two entries there.
     */
    public ArrayList<BidResponseAdBean> bidResponseList = new ArrayList<>();  //所有回执
    /**
     * Beans enter only through AdListener.onAdLoaded, so every entry has its ad and adLoadedTime
     * set.
     */
    public ArrayList<BidResponseAdBean> bidAdsList = new ArrayList<>(); //已加载完成等待bind的回执
    private AdChoicesView adChoicesView;
    /**
     * The code treats the first element after sorting with this comparator as the winning or
     * highest bid.
     */
    BidResponseSort bidSorter = new BidResponseSort();
    /**
     * Set only by isReady when it finds a live loaded bid, and read by bindView, so isReady must
     * return true before bindView is called.
     */
    BidResponseAdBean bidToShow = null;
    /**
     * Taken from adId on each loadAd and used by requestBid as both the app id and the platform
     * id.
     */
    private String appId;

    @Override
    public void loadAd() {
        try {
            // Without ad data nothing can be requested, so the method returns with loading
            // cleared.
            if (adData == null) {
                loading = false;
                DLog.d("FbiddingNative_ adData is null");
                return;
            }
            if (isLoadBlocked()) {
                loading = false;
                return;
            }
            // Timing fields are reset before the request, so later time-out checks count from this
            // load.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0;
            adData.lastLoadFailedTime = 0;
            loading = true;
            if (!TextUtils.isEmpty(Constant.fbTestId))
                AdSettings.addTestDevice(Constant.fbTestId);
            if (Constant.childDirected)
                AdSettings.setIsChildDirected(true);
            // the app id is the part of the ad id before the first '_'
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));
            // Expired bids are dropped before the new request, so the new response is ranked only
            // against bids still alive.
            removeTimedOutBids();
            requestBid(AppStart.mApp);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Removes from bidResponseList every bean whose response has timed out. Such a bean leaves
     * bidAdsList only if its loaded ad has also timed out, so a response that expired but whose ad
     * is still fresh stays available to isReady. Matches are gathered first and removed after the
     * loop, because removing while iterating would throw ConcurrentModificationException.
     */
    private void removeTimedOutBids() {
        ArrayList<BidResponseAdBean> removeResponseList = null, removeAdsList = null;
        for (BidResponseAdBean bidResponseAdBean : bidResponseList) {
            if (bidResponseAdBean != null && bidResponseAdBean.isResponseTimeOut()) {
                if (removeResponseList == null) removeResponseList = new ArrayList<>();
                removeResponseList.add(bidResponseAdBean);
                DLog.d("FbiddingNativeFbiddingNative checkResponseTimeOut isResponseTimeOut: " + bidResponseAdBean.bidResponse.getPrice());
                if (bidAdsList.contains(bidResponseAdBean)) {
                    if (bidResponseAdBean.isAdLoadedTimeOut()) {
                        if (removeAdsList == null) removeAdsList = new ArrayList<>();
                        removeAdsList.add(bidResponseAdBean);
                        DLog.d("FbiddingNativeFbiddingNative checkResponseTimeOut isAdLoadedTimeOut: " + bidResponseAdBean.bidResponse.getPrice());
                    }
                }
            }
        }
        if (removeResponseList != null)
            bidResponseList.removeAll(removeResponseList);
        if (removeAdsList != null)
            bidAdsList.removeAll(removeAdsList);
    }

    /**
     * Returns true when loading must not start. For example, with max_impressions 5 and
     * had_impressions 5 the cap is reached. Otherwise AdCtrlManager must allow both init and load
     * for this type and name, or the load is blocked.
     */
    private boolean isLoadBlocked() {
        AdsData adsData = (AdsData) adData;
        boolean isMAX = adsData.current_impressions.max_impressions <= adsData.current_impressions.had_impressions;//检查bid到了最大的展示数。
        if (isMAX) {
            DLog.d("nativeFbiddingNative _Fbidding isMAX " + isMAX + "bidding到了最大的展示数 ->return");
            return true;
        }
        boolean isInit = AdCtrlManager.getInstance().checkInit(adsData.type, adsData.name);
        boolean isLoad = AdCtrlManager.getInstance().checkLoad(adsData.type, adsData.name, adsData.adId);
        DLog.d("nativeFbiddingNative ...检查初始化受close_init控制与否 : " + isInit + "  检查加载受close_load控制与否 : " + isLoad);
        if (!isInit || !isLoad)
            return true;
        return false;
    }

    /**
     * Sorts the loaded bids and walks them in order. Each bid whose loaded ad has timed out gets a
     * loss notice and is queued for removal from both lists. The walk stops at the first bid that
     * has not timed out. Example: if the first two after sorting have expired and the third has
     * not, the first two leave both lists, the third becomes bidToShow, its price goes into score,
     * and the method returns true.
     */
    @Override
    public boolean isReady() {
        boolean _ready = false;
        if (bidAdsList != null && bidAdsList.size() > 0) {
            Collections.sort(bidAdsList, bidSorter);
            ArrayList<BidResponseAdBean> removeResponseList = null, removeAdsList = null;
            BidResponseAdBean willShowBidAdBean = null;
            // The loop variable hides the field of the same name; the field changes only at the
            // assignment after the loop.
            for (BidResponseAdBean bidToShow : bidAdsList) {
                if (bidToShow.isAdLoadedTimeOut()) {
                    if (bidToShow.isAdLoadedTimeOut()) {
                        if (removeAdsList == null) removeAdsList = new ArrayList<>();
                        bidToShow.bidResponse.notifyLoss();
                        removeAdsList.add(bidToShow);
                        DLog.d("FbiddingNative [isReady] isAdLoadedTimeOut: " + bidToShow.bidResponse.getPrice() + " _next will remove_notifyLoss");
                        if (bidResponseList.contains(bidToShow)) {
                            if (removeResponseList == null)
                                removeResponseList = new ArrayList<>();
                            removeResponseList.add(bidToShow);
                        }
                    }
                } else {
                    willShowBidAdBean = bidToShow;
                    break;
                }
            }
            // Removal waits until after the loop so the list being iterated is not changed during
            // the walk.
            if (removeResponseList != null) {
                bidResponseList.removeAll(removeResponseList);
            }
            if (removeAdsList != null) {
                bidAdsList.removeAll(removeAdsList);
            }
            if (willShowBidAdBean != null) {
                bidToShow = willShowBidAdBean;
                AdsData adsData = (AdsData) adData;
                // The chosen bid's price becomes the ad's score, the same field
                // getMaxBidResponseAdBean writes.
                adsData.score = bidToShow.bidResponse.getPrice();
                _ready = true;
                DLog.d("FbiddingNative [isReady] has willShowBidAdBean");
            }
        } else {
            DLog.d(" FbiddingNative [isReady] bidAdsList is null");
        }
        return _ready;
    }

    /**
     * This adapter always answers false here.
     */
    @Override
    public boolean isFbidPriceSuccess() {
        return false;
    }

    /**
     * Builds a NATIVE-format bid request, using appId as the app and platform id and the full adId
     * as the placement, then handles the answer on the UI thread.
     */
    private void requestBid(Context mContext) {
        if (DLog.isDebug()) {
            DLog.d("FbiddingNative", "FbiddingNative 开始请求fbiddingNative回执...", adData.name, "native", ((AdBase) adData).page, "fbiddingNative placementId = " + adId + " appId = " + appId);
        }
//		直接发起bid 请求
        FBAdBidRequest fbAdBidRequest = new FBAdBidRequest(mContext, appId, ((AdBase) adData).adId, FBAdBidFormat.NATIVE)
                .withPlatformId(appId);

        if (DLog.isDebug()) {
            DLog.d("FbiddingNative", "FbiddingNative 开始拉取fbiddingNative回执...", adData.name, "native", ((AdBase) adData).page, "fbiddingNative start getFBBid " + adId);
        }
        fbAdBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(FBAdBidResponse response) {
                // The answer is handled on the current activity's UI thread, so the list changes
                // and AdManager calls in this callback run there.
                BaseAgent.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared for both success and failure, since the request is finished
                        // either way.
                        loading = false;
                        if (response.isSuccess()) {
                            //创建包含原始回执内容的新回执
                            long bidLoadTime = System.currentTimeMillis();
                            BidResponseAdBean bidResponseAdBean = new BidResponseAdBean(adData, bidLoadTime, response);
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingNative", "FbiddingNative 新回执拉取成功!", adData.name, "native", ((AdBase) adData).page, "Time: " + bidLoadTime + " _Price: " + response.getPrice());
                            }
                            //发起内竞
                            DLog.d("FbiddingNative", "FbiddingNative 开始bidding内部竞价...", adData.name, "native", ((AdBase) adData).page, "fbiddingNative bidding");
                            // The new bean is added before sorting, so the comparison at 201 shows
                            // whether it outranks the stored bids.
                            bidResponseList.add(bidResponseAdBean);  //保存回执
                            Collections.sort(bidResponseList, bidSorter);
                            BidResponseAdBean winResponseAdBean = bidResponseList.get(0);

                            if (winResponseAdBean == bidResponseAdBean) {
                                DLog.d("FbiddingNativeFbiddingNative  新回执内竞成功!");
                            } else {
                                DLog.d("FbiddingNativeFbiddingNative 新回执内竞失败, maxPrice: " + winResponseAdBean.bidResponse.getPrice());
                            }
                            // Only the two best responses are kept. With three stored, the third
                            // gets a loss notice, is removed from bidAdsList if it was loaded, and
                            // is then dropped. The sublist is a view of the list, so it is read
                            // fully before removeAll.
                            if (bidResponseList.size() > 2) {
                                List<BidResponseAdBean> removeList = bidResponseList.subList(2, bidResponseList.size());
                                for (BidResponseAdBean removeItem : removeList) {
                                    removeItem.bidResponse.notifyLoss();
                                    if (bidAdsList.contains(removeItem)) {
                                        bidAdsList.remove(removeItem);
                                    }
                                    DLog.d("FbiddingNative 扔掉超出的低价回执: " + removeItem.bidResponse.getPrice() + "_notifyLoss");
                                }
                                bidResponseList.removeAll(removeList);
                            }
                            // Started only after a successful response; the failure branch goes
                            // straight to the check below.
                            AdManager.getInstance().startCheckBidding("native");

                        } else {
                            // use response.getErrorMessage() and response.getHttpStatusCode() to diagnose any problems here
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingNative", "FbiddingNative bidNative", adData.name, "native", ((AdBase) adData).page, "fbidding isSuccess ErrorMessage:" + response.getErrorMessage() + " HttpStatusCode:" + response.getHttpStatusCode());
                            }
                            // A failed request with no stored bids stops here. If bids are stored,
                            // control falls through so the best stored bid can still go to the
                            // outer auction.
                            if (bidResponseList == null || bidResponseList.size() == 0) {//当bid拉取失败的时候 判断当前缓存池组中有无值 没有 return
                                DLog.d("FbiddingNativeFbiddingNative...bid请求失败判断缓存池集合内没有值直接 ->return");
                                return;
                            } else {
                                DLog.d("FbiddingNativeFbiddingNative bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
                            }
                        }

                        // While a native ad is showing, no outer auction starts. Otherwise canbid
                        // for "native" is set to true before checkFBidding runs.
                        if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_NATIVE_HASH)) {
                            DLog.d("FbiddingNative", "FbiddingNative 判断当前是否有广告正在展示...", "checkFBidding", "native", null, "正在展示广告,逻辑停止...  -> 返回return");
                            return;
                        } else {
                            AdManager.canbidValueMap.put("native", true);
                            AdManager.getInstance().checkFBidding("native");
                            DLog.d("FbiddingNative", "FbiddingNative 判断当前是否有广告正在展示...", "checkFBidding", "native", null, "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
                        }
                    }
                });
            }
        });

    }

    /**
     * Inflates the native layout at designWidth by designHeight, centred, and fills in the ad's
     * text. It adds the ad tag and AdChoices views, then registers the clickable views with the
     * SDK. After that it sends the win notice for bidToShow, removes that bid from both lists and
     * stops random bidding for "native".
     */
    @Override
    public void bindView(String page) {
        try {
            if (adData != null) ((AdBase) adData).page = page;

            // bidToShow comes from the last isReady that returned true.
            NativeAd nativeAd = (NativeAd) bidToShow.ad;
            if (nativeAd == null) {
                DLog.d("FbiddingNativeFbiddingNative nativeAd == null -> return! ");
                return;
            }
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            // Inflated without a parent, so the layout params set here decide its size once it is
            // added to the host layout.
            ViewGroup quareto_content = (ViewGroup) inflater.inflate(R.layout.quareto_native_mediaview, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(designWidth, designHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            quareto_content.setLayoutParams(params);

            // This is created for each bind, from the ad bound now, which no earlier bind showed.
            adChoicesView = null;
            try {
                adChoicesView = new AdChoicesView(AppStart.mApp, nativeAd, true);
            } catch (Exception e) {
                // A failure here is reported as an ad error but does not stop the bind; the view
                // is simply left out.
                adsListener.onAdError(adData, "FbiddingNative add adChoicesView error!", e);
            }

            NativeAdLayout adLayout = quareto_content.findViewById(R.id.quareto_adLayout);
            LinearLayout adTagLayout = quareto_content.findViewById(R.id.quareto_adTagLayout);

            AdIconView iconImage = quareto_content.findViewById(R.id.quareto_nativeAdIcon);
            TextView adTitle = quareto_content.findViewById(R.id.quareto_nativeAdTitle);
            TextView adDescription = quareto_content.findViewById(R.id.quareto_nativeAdDesc);
            MediaView adMedia = quareto_content.findViewById(R.id.quareto_nativeAdMedia);
            TextView adCallToAction = quareto_content.findViewById(R.id.quareto_nativeAdCallToAction);

            String cta = nativeAd.getAdCallToAction();
            String title = nativeAd.getAdvertiserName();
            String body = nativeAd.getAdBodyText();
            adCallToAction.setText(cta);
            adTitle.setText(title);
            adDescription.setText(body);

            TextView tip = new TextView(AppStart.mApp);
            tip.setTextSize(12);
            tip.setTextColor(Color.GRAY);
            tip.setText(R.string.quareto_adTag);
            // Returning true consumes every touch on the label, so touching the tag text does
            // nothing.
            tip.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            adTagLayout.addView(tip);
            if (adChoicesView != null) {
                // A View can have only one parent. Adding it while still attached to another
                // layout would throw.
                if (adChoicesView.getParent() != null) {
                    ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                }
                // Measuring with UNSPECIFIED specs gives the view's natural size. The measured
                // height is then used as the width of its layout params.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
// measure the size of adChoicesView
                adChoicesView.measure(widthMeasureSpec, heightMeasureSpec);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(adChoicesView.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTagLayout.addView(adChoicesView, params2);
            }
            // These views, including the inflated NativeAdLayout, are passed to
            // registerViewForInteraction, so taps on any of them count as ad clicks.
            List<android.view.View> clickableViews = new ArrayList<>(1);
            clickableViews.add(adDescription);
            clickableViews.add(iconImage);
            clickableViews.add(adMedia);
            clickableViews.add(adCallToAction);
            clickableViews.add(adLayout);

            // The local adLayout is the inflated NativeAdLayout, while this.adLayout is the host
            // container. The SDK is registered only when the host exists, after the content has
            // been added to it.
            if (this.adLayout != null) {
                this.adLayout.removeAllViews();
                this.adLayout.addView(quareto_content);
                nativeAd.registerViewForInteraction(adLayout, adMedia, iconImage, clickableViews);
            }

            if (this.adLayout != null) {
                this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // Both flags are reset because the loaded ad is now used up; a later isReady must pick
            // a new bid.
            loading = false;
            ready = false;
            if (bidToShow == null) {
                DLog.d("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse", "native", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
                return;
            }

            DLog.d("FbiddingNative", "FbiddingNative bidding外竞价", "fbidding", "native", null, "Ad score < fbidding price fbidding send win ");
            // The win notice goes out only after the views are built, so an exception above skips
            // it and leaves the bid in both lists.
            bidToShow.bidResponse.notifyWin();   //通知胜出

            bidAdsList.remove(bidToShow);
            bidResponseList.remove(bidToShow);
            DLog.d("FbiddingNative", "FbiddingNative bidding缓存池中移除当前回执...", "fbidding", "native", null, "移除当前回执的价格..." + bidToShow.bidResponse.getPrice());
            DLog.d("FbiddingNativeFbiddingNative [show] remove response and ad");
            DLog.d("FbiddingNative", "FbiddingNative bidding展示广告", "fbidding", "native", null, "canBid 置为 false");
            // Bidding stays stopped until loss restarts random bidding.
            AdManager.canbidValueMap.put("native", false);
            DLog.d("FbiddingNative", "FbiddingNative bidding", "fbidding", "native", null, "关闭随机拉取...");
            AdManager.getInstance().stopRadomBidding("native");
        } catch (Exception e) {
            DLog.e("bindView error", e);
        }
    }

    /**
     * Returns null when no responses are stored. Otherwise it sorts and returns the first bean
     * without removing it, and copies that bean's price into score.
     */
    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {
        if (bidResponseList == null || bidResponseList.size() == 0) {
            return null;
        } else {
            Collections.sort(bidResponseList, bidSorter);
            BidResponseAdBean responseAdBean = bidResponseList.get(0);
            if (adData != null && adData instanceof AdsData) {
                ((AdsData) adData).score = responseAdBean.bidResponse.getPrice();
            }
            return responseAdBean;
        }
    }

    /**
     * Called when the bid wins the outer auction. It stops the bidding check for "native". If the
     * bean's ad is already loaded it returns; otherwise it posts a load on BaseAgent.HANDLER.
     */
    @Override
    public void win(final BidResponseAdBean bidToShow) {
        if (bidToShow == null) {
            DLog.d("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse", "native", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        DLog.d("FbiddingNative", "FbiddingNative 开始去拉取广告load bidAd...", "fbAdBidResponse", "native", null, "loadAdFromBid！");
        AdManager.getInstance().stopCheckBidding("native");
        loading = false;
        if (bidAdsList.contains(bidToShow)) {
            DLog.d("FbiddingNative has filled ad, " + bidToShow.bidResponse.getPrice());
            return;
        }
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // A fresh NativeAd for the bid's placement is created for each load, and its
                // listener is tied to this bean.
                NativeAd ad = new NativeAd(AppStart.mApp, bidToShow.bidResponse.getPlacementId());
                ad.setAdListener(new AdListener(bidToShow));
                adsListener.onAdStartLoad(adData);
                ad.loadAdFromBid(bidToShow.bidResponse.getPayload());
            }
        });
    }

    /**
     * Sends the loss notice and restarts random bidding for "native". The bean is not removed here
     * and stays in bidResponseList until it times out, drops out of the top two, or fails to load.
     */
    @Override
    public void loss(BidResponseAdBean bidToShow) {
        if (bidToShow == null) {
            DLog.d("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse", "native", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        loading = false;
        bidToShow.bidResponse.notifyLoss();
        DLog.d("FbiddingNative _bidding广告...send.....loss: ");
        AdManager.getInstance().startRandomBidding("native");
    }

    @Override
    public String getName() {
        return "fbidding";
    }


    /**
     * Each instance is bound to one bean, so load results update that bean and not the current
     * bidToShow.
     */
    class AdListener implements NativeAdListener {
        BidResponseAdBean bean;

        public AdListener(BidResponseAdBean bidToShow) {
            bean = bidToShow;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            if (DLog.isDebug()) {
                DLog.d("FbiddingNative FacebookNativeBidding ad finished downloading all assets.");
            }
        }

        /**
         * On a load failure the bid gets a loss notice and is removed from both lists, so isReady
         * and getMaxBidResponseAdBean will not offer it again.
         */
        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            loading = false;
            adsListener.onAdError(adData, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);

            bean.bidResponse.notifyLoss();  //通知竞败
            bidAdsList.remove(bean);
            bidResponseList.remove(bean);
            if (DLog.isDebug()) {
                DLog.d("FbiddingNative _bidding广告...send.....loss: ");
                DLog.d("FbiddingNative _bidding广告缓存失败移除该集合的回执...  ");
            }

        }

        /**
         * Stores the ad and its load time, which isAdLoadedTimeOut uses later, then adds the bean
         * to bidAdsList so isReady can choose it.
         */
        @Override
        public void onAdLoaded(Ad ad) {
            // Ad loaded callback
            loading = false;
            bean.ad = ad;
            bean.adLoadedTime = System.currentTimeMillis();
            bidAdsList.add(bean);

            adsListener.onAdLoadSucceeded(adData);
            ready = true;
        }

        /**
         * Clicks and impressions are passed to adsListener with this adapter's adData.
         */
        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            adsListener.onAdShow(adData);
        }
    }

}
