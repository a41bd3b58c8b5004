/*
 * Listener contract for Appnext native loads: a list of loaded ads, or an error message.
 */
package com.pelvodex.cardgame.nads.ad.appnext;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;

import java.util.ArrayList;

public interface AppnextNativeListener extends AppnextAPI.AppnextAdListener {
    void onAdsLoaded(ArrayList<AppnextAd> apps);

    void onError(String error);
}
