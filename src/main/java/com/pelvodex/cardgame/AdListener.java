/*
 * Narrows the ads package's AdListener: subclasses must handle no-fill, load success and errors,
 * while every other lifecycle callback defaults to doing nothing.
 */
package com.pelvodex.cardgame;

import com.pelvodex.cardgame.ads.model.AdBase;

public abstract class AdListener extends com.pelvodex.cardgame.ads.AdListener {

    @Override
    public abstract void onAdNoFound(AdBase adBase);

    @Override
    public abstract void onAdLoadSucceeded(AdBase adBase);

    @Override
    public abstract void onAdError(AdBase adBase, String err, Exception e);

    /**
     * Empty bodies let implementers override only the events they care about.
     */
    @Override
    public void onAdStartLoad(AdBase adBase) {

    }

    @Override
    public void onAdInit(AdBase adBase, String msg) {

    }

    @Override
    public void onAdShow(AdBase adBase) {

    }

    @Override
    public void onAdView(AdBase adBase) {

    }

    @Override
    public void onAdClicked(AdBase adBase) {

    }

    @Override
    public void onAdClosed(AdBase adBase) {

    }

    @Override
    public void onRewarded(AdBase adBase) {

    }

    @Override
    public void onAdViewEnd(AdBase adBase) {

    }
}
