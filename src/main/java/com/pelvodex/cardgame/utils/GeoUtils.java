/*
 * Refreshes the device's geo facts from a chain of servers and caches them. updateGeo skips the
 * network while the last answer is recent; otherwise request asks the server
 * Constant.getUrlGeoServer picks given the failed list, and on any failure adds that server to the
 * list and asks again. A good answer goes through apply, which sets the Constant fields and the
 * cache, and then finish runs the callback.
 */
package com.pelvodex.cardgame.utils;

import android.text.TextUtils;

import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.plugin.InfoUpdateCallback;
import com.pelvodex.cardgame.utils.http.Callback;
import com.pelvodex.cardgame.utils.http.HttpUtils;
import com.pelvodex.cardgame.utils.http.Request;
import com.pelvodex.cardgame.utils.http.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地理信息更新：按权重选取 geo 服务器，失败时换下一个，直到没有可用的服务器。
 * The answer is JSON: {"cty", "ip", "ipfeature", "iseu" (0 or 1), "areacode"}.
 */
public final class GeoUtils {

    private GeoUtils() {
    }

    /**
     * The callback, when not null, runs once the geo info is known, or with the cached values
     * once every server has failed. Within Constant.geoUpdateTime seconds of the last answer the
     * cached geo is kept and no server is asked.
     */
    public static void updateGeo(InfoUpdateCallback callback) {
        // Age in seconds of the last stored answer. Example: stored 1000, now 1300 and
        // geoUpdateTime 600 give age 300, so the cached geo is kept.
        long age = System.currentTimeMillis() / 1000 - AppStart.cache.getLong(Constant.APP_LAST_GEO_UPDATE_TIME);
        if (age < Constant.geoUpdateTime) {
            DLog.d("geo answered " + age + "s ago, keep the cached geo");
            finish(callback);
            return;
        }
        // A fresh failed list on each update, so servers that failed on an earlier update are
        // tried again.
        request(new ArrayList<String>(), callback);
    }

    private static void request(final List<String> failed, final InfoUpdateCallback callback) {
        final String server = Constant.getUrlGeoServer(failed);
        if (TextUtils.isEmpty(server)) {
            DLog.e("no geo server left, use the cached geo info");
            finish(callback);
            return;
        }
        HttpUtils.get(Constant.getUrlGeo(server, Constant.currentDomain), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e("geo request failed: " + request.url, e);
                // The server is added before asking again, so each retry chooses from what is
                // left; the one list is shared by the whole chain of retries.
                failed.add(server);
                request(failed, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read as UTF-8 text; one that isn't a JSON object throws and is
                    // treated like a failed request, so the next server is tried.
                    apply(new JSONObject(new String(response.responseContent, "utf-8")));
                } catch (Exception e) {
                    // The return keeps finish from running here; the failure path reaches finish
                    // itself once no server is left.
                    onFailure(response.request, new IOException("bad geo answer", e));
                    return;
                }
                finish(callback);
            }
        });
    }

    private static void apply(JSONObject geo) {
        // optString and optInt give "" and 0 for missing keys, so keys missing from an answer
        // replace the earlier values with "" or 0.
        Constant.cty = geo.optString("cty");
        Constant.ip = geo.optString("ip");
        Constant.ipfeature = geo.optString("ipfeature");
        Constant.iseu = geo.optInt("iseu");
        AppStart.cache.put(Constant.APP_GEO_CITY, Constant.cty);
        AppStart.cache.put(Constant.APP_IP, Constant.ip);
        AppStart.cache.put(Constant.APP_IPFEATURE, Constant.ipfeature);
        AppStart.cache.putInt(Constant.APP_IS_EU, Constant.iseu);
        AppStart.cache.put(Constant.APP_GEO_AREACODE, geo.optString("areacode"));
        // Written last, in seconds, the same unit as the age check in updateGeo.
        AppStart.cache.putLong(Constant.APP_LAST_GEO_UPDATE_TIME, System.currentTimeMillis() / 1000);
        // The isDebug check skips building the message when debug logging is off.
        if (DLog.isDebug())
            DLog.d("geo cty=" + Constant.cty + ",ip=" + Constant.ip + ",iseu=" + Constant.iseu);
    }

    private static void finish(InfoUpdateCallback callback) {
        if (callback != null) {
            callback.onCall();
        }
    }
}
