/*
 * Loads a Facebook native ad and shows it as a full-screen interstitial inside a custom dialog.
 * The listener from createAdListener sets the inherited ready and loading flags and reports the
 * load result to adsListener. show picks a close delay, then updateAdView inflates a layout for
 * the current orientation and binds the ad to it. refreshAction then wires the close button and
 * touch filters, the dialog opens, and ready is cleared. The close button closes at once, while
 * back press goes through closeClick and waits until delayMillis has passed since startTime.
 */
package com.pelvodex.cardgame.nads.ad.facebook;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.cardgame.R;
import com.pelvodex.cardgame.ads.common.AdSize;
import com.pelvodex.cardgame.ads.common.Constant;
import com.pelvodex.cardgame.ads.model.AdBase;
import com.pelvodex.cardgame.nads.ad.InterstitialAdAdapter;
import com.pelvodex.cardgame.nads.service.AdConfigService;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FBInterstitial extends InterstitialAdAdapter {

    /**
     * Replaced by each loadAd; updateAdView binds it and onDestroy unregisters and destroys it.
     */
    private NativeAd nativeAd;

    private View rootLayout;

    private ViewGroup rootView;

    private TextView titleView;

    private View closeButton;

    private AdChoicesView adChoicesView;

    private AdIconView iconView;

    private MediaView mediaView;

    private View buttonLayout;

    private TextView closeTextView;

    private FBDialog dialog;

    /**
     * Paired with delayMillis: a back-press close is accepted only once more than delayMillis ms
     * have passed since this time, which show sets.
     */
    private long startTime;

    private int delayMillis;

    public FBInterstitial() {
        super();
    }

    @Override
    public void loadAd() {
        try {
            // The test device is registered only when a test id is configured; the child-directed
            // setting is only ever switched on here, never off.
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // onAdInit fires before the NativeAd exists and onAdStartLoad after the request is
            // issued; the outcome arrives later through the listener.
            adsListener.onAdInit(adData);
            nativeAd = new NativeAd(AppStart.mApp, ((AdBase) adData).adId);
            // Cleared so that updateAdView builds a new AdChoicesView for this ad instead of
            // reusing the previous ad's.
            adChoicesView = null;
            NativeAdListener nativeAdListener = createAdListener();
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Must run after updateAdView, because every view it touches is a field looked up there; a
     * null field throws, and show catches and logs it.
     */
    public void refreshAction() {
        closeButton.setVisibility(View.VISIBLE);
        // The close button works with no delay; the delay checked in closeClick applies only to
        // back presses.
        closeTextView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        // Swallows touches on the root unless a media, icon or button touch set touchPending or a
        // title touch set touchCaptured; in that case it clears both flags and lets the event
        // pass.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!touchPending && !touchCaptured) {
                    return true;
                }
                touchPending = false;
                touchCaptured = false;
                return false;
            }
        });
        // Passes a title touch through only when a touch is pending, turning it into
        // touchCaptured; otherwise the title swallows the touch.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (touchPending) {
                    touchPending = false;
                    touchCaptured = true;
                    return false;
                }
                return true;
            }
        });
        // Media, icon and button-area touches only arm touchPending and return false, so their own
        // handling continues.
        mediaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchPending = true;
                return false;
            }
        });
        iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchPending = true;
                return false;
            }
        });
        buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchPending = true;
                return false;
            }
        });
    }

    /**
     * Shared by the touch listeners from refreshAction: touchPending is set by media, icon or
     * button touches, and touchCaptured by a title touch that follows one.
     */
    boolean touchPending;
    boolean touchCaptured;

    /**
     * Inflates a fresh layout and binds the loaded ad to it. It returns silently if there is no
     * loaded ad or no inflater. An orientation other than landscape or portrait inflates nothing,
     * and rootView keeps whatever an earlier show left.
     */
    public void updateAdView() {
        if (nativeAd == null || !ready) {
            return;
        }
        boolean isPad = SystemUtils.isPad();
        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        // Landscape and phone portrait use fixed layouts; only a tablet in portrait is resized to
        // fit the screen.
        int requestOrientation = AdSize.getOrientation();
        if (requestOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = (ViewGroup) inflater.inflate(R.layout.quareto_interstitial_l_fb_ni, null);
        } else if (requestOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPad) {
                rootView = (ViewGroup) inflater.inflate(R.layout.quareto_interstitial_p_fb_ni_2, null);
                // Example: on a 1200x1920 screen, aw=1080 and ah=1728, a ratio of 0.625 above 0.6,
                // so sc=2.16 and the box is 1036x1728. On 1080x2400 the ratio is 0.45, so
                // sc=972/480=2.025 and the box is 972x1620.
                float aw = AdSize.getWidthPixels() * 0.90f;
                float ah = AdSize.getHeightPixels() * 0.90f;
                float sc;
                // fit a 480x800 template into 90% of the screen
                if (0.6f < aw / ah) {
                    sc = ah / 800.0f;
                } else {
                    sc = aw / 480.0f;
                }
                float paWidth = 480.0f * sc;
                float paHeight = sc * 800.0f;
                View aboveLayout = rootView.findViewById(R.id.quareto_rootLayout);
                RelativeLayout.LayoutParams aboveLayoutParams1 = new RelativeLayout.LayoutParams((int) paWidth, (int) paHeight);
                aboveLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                aboveLayout.setLayoutParams(aboveLayoutParams1);
            } else {
                rootView = (ViewGroup) inflater.inflate(R.layout.quareto_interstitial_p_fb_ni_1, null);
            }
        }
        rootLayout = rootView.findViewById(R.id.quareto_rootLayout);
        closeButton = rootView.findViewById(R.id.quareto_closeBtn);
        closeTextView = (TextView) rootView.findViewById(R.id.quareto_nativeAdClose);
        final View adLayout = rootView.findViewById(R.id.quareto_adLayout);
        iconView = (AdIconView) rootView.findViewById(R.id.quareto_nativeAdIcon);
        final TextView nativeAdTitle = (TextView) rootView.findViewById(R.id.quareto_nativeAdTitle);
        final TextView nativeAdSubTitle = (TextView) rootView.findViewById(R.id.quareto_nativeAdDesc);
        mediaView = (MediaView) rootView.findViewById(R.id.quareto_nativeAdMedia);
        final TextView nativeAdCallToAction = (TextView) rootView.findViewById(R.id.quareto_nativeAdCallToAction);
        buttonLayout = rootView.findViewById(R.id.quareto_buttonLayout);
        RelativeLayout adTagLayout = (RelativeLayout) rootView.findViewById(R.id.quareto_adTagLayout);
        titleView = (TextView) rootView.findViewById(R.id.quareto_top_title);
        try {
            // Created once per native ad (loadAd clears it) and reused. A View can have only one
            // parent, so it is detached from the old layout before it is added again.
            if (adChoicesView == null) {
                try {
                    adChoicesView = new AdChoicesView(AppStart.mApp, nativeAd, true);
                } catch (Exception e) {
                    adsListener.onAdError(adData, "add adChoicesView error!", e);
                }
            }
            if (adTagLayout != null && adChoicesView != null) {
                if (adChoicesView.getParent() != null) {
                    ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                }
                // Width is 52 dp; at density 2.0 that is 104 px. Index 0 makes it the first child,
                // left-aligned.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (52 * AdSize.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adTagLayout.addView(adChoicesView, 0, lp);
            }
            // The top title shows this app's own label from the package manager, not text from the
            // ad.
            String title = AppStart.mApp.getPackageManager().getPackageInfo(AppStart.mApp.getPackageName(), 0).applicationInfo.loadLabel(AppStart.mApp.getPackageManager()).toString();
            String callToAction = nativeAd.getAdCallToAction();
            String adTitle = nativeAd.getAdvertiserName();
            String adSubtitle = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(adTitle);
            nativeAdSubTitle.setText(adSubtitle);
            titleView.setText(title);
            // Only adLayout is registered as clickable; mediaView and iconView are passed only as
            // the SDK's media and icon views.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adLayout);
            if (adLayout != null) {
                nativeAd.registerViewForInteraction(adLayout, mediaView, iconView, clickableViews);
            }

        } catch (Exception e) {
            DLog.e("updateAdView error", e);
        }
        // Kept even when binding above threw, because that exception is caught and only logged.
        ready = true;
    }

    private NativeAdListener createAdListener() {
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if (DLog.isDebug()) {
                    DLog.d("FBInterstital Native ad finished downloading all assets.");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load.
                ready = false;
                loading = false;
                // Message is the SDK error code, a space, then the error message.
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Setting ready here is what lets updateAdView and show proceed.
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // A show is reported when the SDK logs an impression, not when the dialog opens.
                adsListener.onAdShow(adData);
            }
        };

        return nativeAdListener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            if (adData != null) {
                ((AdBase)adData).page = page;
            }
            // A positive setting gives a fixed delay, e.g. 3 → 3000 ms; otherwise the delay is
            // random from 0 to 1999 ms.
            if (AdConfigService.backpressed_ctrl > 0) {
                delayMillis = AdConfigService.backpressed_ctrl * 1000;
            } else {
                delayMillis = new Random().nextInt(2000);
            }
            // The view is built first, so startTime, and with it the close delay, counts from just
            // before the dialog appears.
            updateAdView();
            this.startTime = System.currentTimeMillis();
            // rootView stays null if no layout was ever inflated, and then nothing is shown.
            if (isReady() && rootView != null) {
                refreshAction();
                //show dialog
                dialog = new FBDialog(BaseAgent.currentActivity, R.style.quareto_dialog);
                dialog.setContentView(rootView);
                dialog.show();
                // Cleared so one load gives one show; a repeat show without a new load makes
                // updateAdView return early and skips the dialog.
                ready = false;
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    /**
     * Reached from the close button directly and from closeClick once the delay has passed.
     */
    final void closeAd() {
        dismissDialog();
        adsListener.onAdClosed(adData);
    }

    private void dismissDialog() {
        // Detaches rootView from its parent first, then dismisses the dialog if it is showing;
        // dismiss errors are only logged.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DLog.e("finish error", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            dismissDialog();
            // The ad's views are unregistered before the ad is destroyed.
            if (nativeAd != null) {
                nativeAd.unregisterView();
                nativeAd.destroy();
            }
        } catch (Exception e) {
            DLog.e("onDestroy error", e);
        }
    }

    public void closeClick() {
        // Back presses before the delay are ignored; in debug builds they are logged.
        if (isCloseDelayPassed()) {
            closeAd();
        } else if (DLog.isDebug()) {
            DLog.d("FBInterstitial", "closeClick", getName(), "interstitial", ((AdBase)adData).page, "delay no close");
        }
    }

    private boolean isCloseDelayPassed() {
        // Strictly greater: with a 3000 ms delay, a press at exactly 3000 ms is still refused.
        return System.currentTimeMillis() - startTime > delayMillis;
    }

    @Override
    public String getName() {
        return "fbnative";
    }

    public class FBDialog extends Dialog {

        public FBDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            // A setting of -1 or lower makes back press do nothing at all; 0 or more sends it
            // through the close-delay check.
            if(AdConfigService.backpressed_ctrl>-1){
                closeClick();
            }
        }
    }
}
