/*
 * Reports whether a bid fetched at loadedTime, in epoch seconds, is older than the timeout set
 * under "fbidding", else under "default". It uses 3600 seconds when that value is empty, missing,
 * zero or negative.
 */
package com.pelvodex.cardgame.nads.ad.fbidding;

import android.text.TextUtils;

import com.pelvodex.cardgame.nads.service.AdConfigService;

public class BiddingManager {
    //检查bidding 的 请求数据是否超过 配置
    public static boolean isLoadedTimeOut(long loadedTime) {
        String timeOut;
        if (AdConfigService.getInstance().adTimeoutMap.containsKey("fbidding")) {
            timeOut = AdConfigService.getInstance().adTimeoutMap.get("fbidding");
        } else {
            timeOut = AdConfigService.getInstance().adTimeoutMap.get("default");
        }
        int biddingMinTime = TextUtils.isEmpty(timeOut) ? 3600 : Integer.parseInt(timeOut);
        if (biddingMinTime <= 0) {
            biddingMinTime = 3600;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        // Example: timeout 600, loaded at 1000, now 1601 gives 601 > 600, so true.
        return currentTime - loadedTime > biddingMinTime;
    }
}
