/*
 * Loads and refreshes the app's remote configuration and the installed-app profile, storing the
 * results in static fields on Constant and in the AppStart.cache store. initLocalAppData first
 * restores cached values and device facts at startup. updateData then fetches the config and the
 * app-info list over HTTP. A fresh config is written to cache only when its version differs and
 * its ad weights pass isAdWeightValid. Each path ends in loadAppInfo, which parses the cached
 * config into Constant, sets Constant.isLoadComplete and invokes BaseAgent.updateCallback. A
 * device that passes isTestDeviceDebugModle is served a separate test config through loadTestData
 * instead.
 */
package com.pelvodex.cardgame.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvodex.cardgame.utils.ConditionUtils;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.DeviceUtil;
import com.pelvodex.cardgame.utils.ImgLoader;
import com.pelvodex.cardgame.utils.LocalUtils;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.pelvodex.cardgame.utils.http.Callback;
import com.pelvodex.cardgame.utils.http.HttpUtils;
import com.pelvodex.cardgame.utils.http.Request;
import com.pelvodex.cardgame.utils.http.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppManager {

    private AppManager() {

    }

    /**
     * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private final static AppManager instance = new AppManager();
    }

    public static AppManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Call before updateData: Constant.version restored here is what updateData compares against
     * the remote version to decide whether to overwrite the cached config.
     */
    public void initLocalAppData() {
        Constant.cty = LocalUtils.getCty();
        Constant.ip = AppStart.cache.getString(Constant.APP_IP);
        Constant.ipfeature = AppStart.cache.getString(Constant.APP_IPFEATURE);
        Constant.iseu = AppStart.cache.getInt(Constant.APP_IS_EU);
        Constant.language = LocalUtils.getLanguage();
        Constant.memory = DeviceUtil.getTotalMemory(AppStart.mApp);
        DLog.d("total_memory: " + Constant.memory);
        Constant.agreePolicy = AppStart.cache.getBoolean(Constant.AGREE_POLICY);
        Constant.confirm_gdpr = AppStart.cache.getBoolean(Constant.CONFIRM_GDPR);

        // A missing token only shows a toast and leaves Constant.accountToken unchanged. Otherwise
        // every "@" is stripped, so "@ab@c" becomes "abc".
        String accountToken = SystemUtils.getMetaDataInApp("ACCOUNT_TOKEN");
        if (TextUtils.isEmpty(accountToken)) {
            Toast.makeText(AppStart.mApp, "ACCOUNT_TOKEN is null!", Toast.LENGTH_LONG).show();
        } else {
            Constant.accountToken = accountToken.replace("@", "");
        }

        // When the policy screen is enabled, a cached non-EU flag (iseu == 0) counts as consent,
        // so both flags are forced to true for this run without being written back to cache.
        if (Constant.showPolicy) {
            if (Constant.iseu == 0) {
                Constant.agreePolicy = true;
                Constant.confirm_gdpr = true;
            }
        }
        if (DLog.isDebug())
            DLog.d("gdpr info confirm_gdpr=" + Constant.confirm_gdpr + ",iseu=" + Constant.iseu + ",agree=" + Constant.agreePolicy);

        // The cached pubid is used only if it is non-empty; loadAppInfo later overwrites
        // Constant.pubid from the config, and sets it to "" when the config has none.
        String pubid = AppStart.cache.getString("pubid");
        if (!TextUtils.isEmpty(pubid)) {
            Constant.pubid = pubid;
        }

        // init geo.g
        Constant.loadGeoInfo(Constant.URL_GEO);

        // init appData
        try {
            // Rebuilds tags, ages and sex from the last cached app-info list, so profile data
            // exists before the network refresh in updateData finishes.
            applyAppInfos(AppStart.cache.getString(Constant.LAST_APP_INFO));
            Constant.version = AppStart.cache.getString(Constant.LAST_APP_VERSION);
        } catch (Exception e) {
            DLog.e("appData error", e);
        }
    }

    /**
     * 更新远程控制配置信息
     */
    public void updateData() {
        // With no network, nothing is refreshed and loadAppInfo is not called, so Constant keeps
        // whatever initLocalAppData restored.
        if (!SystemUtils.isNetworkAvailable()) {
            return;
        }

        // 获取安装列表
        requestAppInfos();

        if (DLog.isDebug())
            DLog.d("adconfigs_[updatedata] --------");

        // Runs alongside requestAppInfos; the two requests are independent and may complete in
        // either order.
        HttpUtils.get(Constant.getUrlConfig(Constant.currentDomain, Constant.appkey, Constant.cty, Constant.language), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e(e);
                // On network failure the previously cached config is still applied, so Constant is
                // populated from the last good download.
                loadAppInfo();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is decoded with the appkey before it is parsed as JSON; a decode or
                    // parse failure falls to the catch, and loadAppInfo still runs on the old
                    // cache.
                    String dataStr = LocalUtils.decode(new String(response.responseContent, "utf-8"), Constant.appkey);
                    if (SystemUtils.getMetaDataInDeubg("SHOW_ADCONFIGS_JSON")) {
                        DLog.d("[adconfigs_updateData]\n" + dataStr);
                    }
                    JSONObject jsonObject = new JSONObject(dataStr);
                    String adWeight = jsonObject.optString("cfg");
                    final boolean isDebugModle = isTestDeviceDebugModle(AppStart.mApp);
                    if (DLog.isDebug()) {
                        DLog.d("[isTestDeviceDebugModle] is DebugModle: " + isDebugModle);
                    }

                    // On a test device, control passes to loadTestData, which calls loadAppInfo
                    // itself; the return skips the loadAppInfo at the end of this method so it
                    // does not run twice.
                    if (isDebugModle) {
                        loadTestData();
                        return;
                    }

                    final String v = jsonObject.optString("version");
                    // An empty or unchanged version leaves the cache untouched, and loadAppInfo
                    // reapplies the existing cached config.
                    if (!TextUtils.isEmpty(v) && !v.equals(Constant.version)) {
                        // cfg, campaign and task are cached together, and only then is the version
                        // recorded. A config that fails validation therefore never advances
                        // Constant.version, and its version is retried on the next call.
                        if (isAdWeightValid(adWeight)) {
                            // update cfg
                            String pushCfg = jsonObject.optString("campaign");
                            String taskCfg = jsonObject.optString("task");
                            AppStart.cache.put(Constant.LAST_APP_CFG, adWeight);
                            AppStart.cache.put(Constant.LAST_APP_CAMPAIGN, pushCfg);
                            AppStart.cache.put(Constant.LAST_APP_TASK, taskCfg);
                            long updateTime = System.currentTimeMillis() / 1000;
                            AppStart.cache.putLong(Constant.APP_UPDATE_DATA_TIME, updateTime);
                            Constant.version = v;
                            AppStart.cache.put(Constant.LAST_APP_VERSION, v);
                        } else {
                            // print err info
                            if (DLog.isDebug())
                                DLog.e("--- the remote_ad weight configs is error, use location configs ---");
                            // The stored time, in seconds, lies onresumeUpdateTime minus 3600
                            // seconds in the past. For example, with onresumeUpdateTime 7200 it is
                            // one hour before now, not now.
                            long updateTime = System.currentTimeMillis() / 1000 - Constant.onresumeUpdateTime + 3600;
                            AppStart.cache.putLong(Constant.APP_UPDATE_DATA_TIME, updateTime);
                        }
                    }

                } catch (Exception e) {
                    DLog.e("Receive cfg data Error!!!", e);
                }
                // Runs on both the success and the caught-exception paths, so Constant always
                // reflects whatever config is now cached.
                loadAppInfo();
            }
        });
    }

    /**
     * 判断 ad 权重配置信息是否有效
     *
     * @param adWeight
     * @return
     */
    private boolean isAdWeightValid(String adWeight) {
        // Only a single-entry ad_weight array is inspected, and it fails when its weight is empty
        // or exactly "0:0". Arrays of any other length pass. A cfg that is not JSON, or that lacks
        // adtype_ctrl or ad_weight, throws, and the catch returns false.
        try {
            JSONObject jsonObject = new JSONObject(adWeight);
            JSONObject adCtrl = jsonObject.optJSONObject("adtype_ctrl");
            JSONArray adWeightArray = adCtrl.optJSONArray("ad_weight");
            if (adWeightArray.length() == 1) {
                JSONObject adWeightObj = (JSONObject) adWeightArray.get(0);
                String weightStr = adWeightObj.optString("weight");
                if (TextUtils.isEmpty(weightStr) || "0:0".equals(weightStr)) {
                    return false;
                }
            }
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
        return true;
    }

    /**
     * 获取测试相关的数据
     */
    final void loadTestData() {
        if (DLog.isDebug()) {
            DLog.d("adconfigs_[testdata] --------");
        }
        // Same flow as updateData's success branch but with a fixed host and no version check, so
        // a valid test config always replaces the cached cfg, campaign and task.
        HttpUtils.get(Constant.getUrlConfig("t.config.example", Constant.appkey, Constant.cty, Constant.language), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (DLog.isDebug())
                    Log.d("SDK_3953", "update cfg data onFailure");
                loadAppInfo();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String dataStr = LocalUtils.decode(new String(response.responseContent, "utf-8"), Constant.appkey);
                    if (SystemUtils.getMetaDataInDeubg("SHOW_ADCONFIGS_JSON")) {
                        DLog.d("[adconfigs_getRemoteTestData]\n" + dataStr);
                    }

                    JSONObject jsonObject = new JSONObject(dataStr);
                    String adWeight = jsonObject.optString("cfg");
                    if (isAdWeightValid(adWeight)) {
                        // update cfg
                        String pushCfg = jsonObject.optString("campaign");
                        String taskCfg = jsonObject.optString("task");
                        AppStart.cache.put(Constant.LAST_APP_CFG, adWeight);
                        AppStart.cache.put(Constant.LAST_APP_CAMPAIGN, pushCfg);
                        AppStart.cache.put(Constant.LAST_APP_TASK, taskCfg);
                        long updateTime = System.currentTimeMillis() / 1000;
                        AppStart.cache.putLong(Constant.APP_UPDATE_DATA_TIME, updateTime);
                    } else {
                        if (DLog.isDebug())
                            DLog.e("--- the test remote_ad weight configs is error, use location configs ---");

                        // Same back-dated timestamp as in updateData: now minus onresumeUpdateTime
                        // plus 3600, in seconds.
                        long updateTime = System.currentTimeMillis() / 1000 - Constant.onresumeUpdateTime + 3600;
                        AppStart.cache.putLong(Constant.APP_UPDATE_DATA_TIME, updateTime);
                    }
                } catch (Exception e) {
                    DLog.e("update cfg data error", e);
                }
                loadAppInfo();
            }
        });
    }

    /**
     * 检测设备是否开启
     *
     * @param context
     * @return
     */
    public boolean isTestDeviceDebugModle(Context context) {
        if (DLog.isDebug()) {
            DLog.d("[isTestDeviceDebugModle] start check device modle");
        }
        // Returns false for a null context and for any exception, so a failed check treats the
        // device as a normal one.
        if (context == null)
            return false;
        try {
            // 媒体音量为 3 时视为开启
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (DLog.isDebug()) {
                DLog.d("[isTestDeviceDebugModle] current = " + current);
            }
            // 隐藏包名模式
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.yifans.test.device", PackageManager.GET_UNINSTALLED_PACKAGES);
            // Both conditions must hold: music-stream volume exactly 3 and the marker package
            // present.
            boolean isDebugModle = current == 3 && info != null;
            if (DLog.isDebug()) {
                DLog.d("[isTestDeviceDebugModle] Device has open debugModle: " + isDebugModle);
            }
            return isDebugModle;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析 app info cfg
     */
    private Map<String, MarketInfo> parseMarketInfos(JSONArray jsonArray) {
        // Keyed by name, so for duplicate names the later entry wins. A null or empty array yields
        // an empty map, never null.
        Map<String, MarketInfo> list = new HashMap<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject marketInfoJson = (JSONObject) jsonArray.get(i);
                MarketInfo info = new MarketInfo();
                info.name = marketInfoJson.optString("name");
                info.pkgname = marketInfoJson.optString("pkgname");
                info.uri = marketInfoJson.optString("uri");
                info.weburl = marketInfoJson.optString("weburl");
                list.put(info.name, info);
            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return list;
    }

    /**
     * 解析ctrl列表
     */
    private List<Condition> parseConditions(JSONArray jsonArray) {
        List<Condition> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject expressionJson = (JSONObject) jsonArray.get(i);
                Condition expressionModel = new Condition();
                expressionModel.expression = expressionJson.optString("condition");
                // A missing priority defaults to 1. A JSONException mid-array returns the
                // conditions parsed up to that point.
                expressionModel.priority = expressionJson.optInt("priority", 1);
                list.add(expressionModel);
            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return list;
    }

    /**
     * 获取远程cfg
     */
    public void loadAppInfo() {
        // 获取 app cfg
        String appCfgJsonStr = AppStart.cache.getString(Constant.LAST_APP_CFG);
        // Nothing is applied until a cfg has been cached by updateData or loadTestData, so
        // Constant.isLoadComplete stays false on a first run without network.
        if (TextUtils.isEmpty(appCfgJsonStr)) {
            return;
        }

        try {
            DLog.d("init app cfg");
            JSONObject appCfgJson = new JSONObject(appCfgJsonStr);

            // debug
            int debug = appCfgJson.optInt("debug");
            // A config can switch debug logging on but never off; any other value leaves the
            // current setting.
            if (debug == 1) {
                DLog.setDebug(true);
            }
            Constant.category = appCfgJson.optString("category");
            Constant.servers_url = appCfgJson.optString("servers_url");
            Constant.pub_account = appCfgJson.optString("pubaccount");
            Constant.appfeature = appCfgJson.optString("appfeature");
            Constant.icon = appCfgJson.optString("icon");
            Constant.ctrlDatas = parseConditions(appCfgJson.optJSONArray("ctrl"));
            // A non-empty icon is turned into a full URL on the current domain before it is
            // prefetched.
            if (!TextUtils.isEmpty(Constant.icon)) {
                Constant.icon = Constant.getUrlResource(Constant.currentDomain, Constant.icon);
                ImgLoader.getInstance().cacheImg(Constant.icon);
            }

            String pubid = appCfgJson.optString("pubid");
            //公众号更新
            if (!TextUtils.isEmpty(pubid)) {
                Constant.pubid = pubid;
            } else {
                Constant.pubid = "";
            }

            // 服务号 更新
            String appid = appCfgJson.optString("appid");
            // A non-empty appid is also cached under "_pid"; an empty one clears Constant.pid only
            // in memory and leaves the cached value.
            if (!TextUtils.isEmpty(appid)) {
                Constant.pid = appid;
                if (AppStart.cache != null) {
                    AppStart.cache.put("_pid", appid);
                }
            } else {
                Constant.pid = "";
            }

            // 初始化 aliLog
            JSONObject aliLogJson = appCfgJson.optJSONObject("aliyun_log_service");
            // The logging object is created once and reused; its fields are overwritten on each
            // load. When the block is absent, the previous values stay.
            if (aliLogJson != null) {
                if (Constant.aliYunLog == null) {
                    Constant.aliYunLog = new AliYunLog();
                }
                Constant.aliYunLog.access_key_id = aliLogJson.optString("access_key_id");
                Constant.aliYunLog.access_key_secret = aliLogJson.optString("access_key_secret");
                Constant.aliYunLog.endpoint = aliLogJson.optString("endpoint");
                Constant.aliYunLog.log_topic = aliLogJson.optString("log_topic");
                Constant.aliYunLog.log_source = aliLogJson.optString("log_source");
                Constant.aliYunLog.project_name = aliLogJson.optString("project_name");
            }

            // Only positive intervals replace the current values, so 0 or a missing key keeps the
            // previous interval.
            JSONObject updateJson = appCfgJson.optJSONObject("update");
            if (updateJson != null) {
                int push = updateJson.optInt("push");
                if (push > 0) {
                    Constant.pushUpdateTime = push;
                }
                int start = updateJson.optInt("start");
                if (start > 0) {
                    Constant.startUpdateTime = start;
                }
                int geo = updateJson.optInt("geo");
                if (geo > 0) {
                    Constant.geoUpdateTime = geo;
                }
                int onresume = updateJson.optInt("onresume");
                if (onresume > 0) {
                    Constant.onresumeUpdateTime = onresume;
                }
            }

            JSONObject adtypeJson = appCfgJson.optJSONObject("adtype_ctrl");
            if (adtypeJson != null) {
                // ad delay time
                int ad_delay = adtypeJson.optInt("ad_delay");
                // The first-start time is stored once, in milliseconds, and is only written when
                // the cached value is missing or not positive. The update timestamps above use
                // seconds.
                Constant.firstStartTime = AppStart.cache.getLong(Constant.APP_FIRST_START_TIME);
                if (Constant.firstStartTime <= 0) {
                    Constant.firstStartTime = System.currentTimeMillis();
                    AppStart.cache.putLong(Constant.APP_FIRST_START_TIME, Constant.firstStartTime);
                }
                Constant.ad_delay = ad_delay;

                // logSwitch
                String biz_log_ctrl = adtypeJson.optString("biz_log_ctrl");
                if (Constant.logSwitch == null) {
                    Constant.logSwitch = new HashMap<>();
                }
                // Rebuilt on every load: "default" is always 1, and then "a:1,b:0" adds a=1 and
                // b=0. Pairs without exactly one colon are skipped. A non-numeric value throws,
                // and the outer catch then ends the load before isLoadComplete is set.
                Constant.logSwitch.clear();
                Constant.logSwitch.put("default", 1);
                if (!TextUtils.isEmpty(biz_log_ctrl)) {
                    String[] logArr = biz_log_ctrl.split(",");
                    for (String itemStr : logArr) {
                        String[] item = itemStr.split(":");
                        if (item.length == 2) {
                            Constant.logSwitch.put(item[0], Integer.valueOf(item[1]));
                            if (DLog.isDebug())
                                DLog.d("Statistics logSwitch: " + item[0] + " - " + Integer.valueOf(item[1]));
                        }
                    }
                }

                // 本地 geo 更新
                if (adtypeJson.has("geo_update_url")) {
                    String geo_update_url = adtypeJson.optString("geo_update_url");
                    Constant.loadGeoInfo(geo_update_url);
                }

                // adjust config set
                Constant.adjust_purchase_token = adtypeJson.optString("adjust_purchase_token");
                // optString yields "" for a missing key, so an absent token clears the previous
                // one.
                Constant.adjust_sku_token = adtypeJson.optString("adjust_sku_token");

                // task type
                if (adtypeJson.has("task_type")) {
                    // Any positive task_type maps to 1, and zero or below maps to 0. Without the
                    // key, the previous value stays.
                    if (adtypeJson.optInt("task_type") > 0) {
                        Constant.taskType = 1;
                    } else {
                        Constant.taskType = 0;
                    }
                }

                // 日志上报控制(单个条件ctrl)
                if (adtypeJson.has("sys_log_ctrl")) {
                    // Set to 0 when the key is absent or empty; otherwise it is set from the
                    // result of evaluating the condition through ConditionUtils.app with empty
                    // arguments.
                    String sys_log_condition = adtypeJson.optString("sys_log_ctrl");
                    if (TextUtils.isEmpty(sys_log_condition)) {
                        Constant.sys_log_ctrl = 0;
                    } else {
                        Constant.sys_log_ctrl = ConditionUtils.app(sys_log_condition, "", "", "") ? 1 : 0;
                    }
                } else {
                    Constant.sys_log_ctrl = 0;
                }

                // ngads init rollout
                Constant.ngads_ctrl = adtypeJson.optInt("ngads_ctrl");
            }

            // app info cfg
            Constant.marketInfos = parseMarketInfos(appCfgJson.optJSONArray("appinfo"));

            // 初始化完成
            Constant.isLoadComplete = true;
            // update callback
            if (BaseAgent.updateCallback != null) {
                // Reached only when every step above succeeded, and after isLoadComplete is set,
                // so the callback sees a fully populated Constant.
                BaseAgent.updateCallback.onCall();
            }
        } catch (Exception e) {
            DLog.e("loadAppInfo error", e);
        }
    }

    /**
     * 获取 app 安装列表
     */
    private void requestAppInfos() {
        String url = Constant.getUrlAppInfos(Constant.currentDomain, Constant.appkey, Constant.cty, Constant.language);
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e(e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The app-info list is decoded with its own fixed key, not the appkey used for
                    // the config responses.
                    String dataStr = LocalUtils.decode(new String(response.responseContent, "utf-8"), "DECODE_KEY_PLACEHOLDER");
                    // applyAppInfos catches its own errors, so the decoded text is cached even
                    // when it could not be parsed; initLocalAppData replays this cache on the next
                    // start.
                    applyAppInfos(dataStr);
                    // 缓存
                    AppStart.cache.put(Constant.LAST_APP_INFO, dataStr);
                } catch (Exception e) {
                    DLog.e(e);
                }
            }
        });
    }

    /**
     * 解析并赋值 app 安装列表
     *
     * @param dataStr
     */
    private void applyAppInfos(String dataStr) {
        // Empty input returns early and leaves the existing tags, ages and sex untouched.
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }

        // 解析原始数据
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            // Without an "infos" array the method also returns before clearAppTags, so earlier
            // values survive.
            JSONArray infos = dataObj.optJSONArray("infos");
            if (infos == null) {
                return;
            }
            List<AppInfo> appInfos = new ArrayList<>();
            for (int i = 0; i < infos.length(); i++) {
                AppInfo info = new AppInfo();
                JSONObject itemObj = (JSONObject) infos.get(i);
                info.pkgname = itemObj.optString("pkgname");
                info.category = itemObj.optString("category");
                info.tags = itemObj.optString("tags");
                info.ages = itemObj.optString("ages");
                info.sex = itemObj.optString("sex");
                appInfos.add(info);
            }

            // 验证 安装列表有效数据
            List<AppInfo> installedAppInfos = new ArrayList<>();
            for (AppInfo appInfo : appInfos) {
                // Only entries whose package name is in Constant.INSTALL_PACKAGE_NAMES count
                // toward the profile.
                if (Constant.INSTALL_PACKAGE_NAMES.contains(appInfo.pkgname)) {
                    installedAppInfos.add(appInfo);
                }
            }

            // 组装 有效的数据 并且赋值到全局变量
            Map<String, Integer> sexMap = new HashMap<>();
            // Clears before rebuilding, so when no listed app is installed, tags and ages become
            // "" and sex stays null.
            clearAppTags();
            StringBuilder tagsBuilder = new StringBuilder();
            StringBuilder agesBuilder = new StringBuilder();
            StringBuilder tagsBuilderTask = new StringBuilder();
            StringBuilder categoryBuilderTask = new StringBuilder();
            for (AppInfo appInfo : installedAppInfos) {
                // Each installed app adds a leading comma. For example, apps (game; puzzle) and
                // (tools; util) give ",game,puzzle,tools,util", and an empty field still leaves an
                // empty slot between commas.
                tagsBuilder.append(",").append(appInfo.category).append(",").append(appInfo.tags);
                agesBuilder.append(",").append(appInfo.ages);
                tagsBuilderTask.append(",").append(appInfo.tags);
                categoryBuilderTask.append(",").append(appInfo.category);
                Integer count = sexMap.get(appInfo.sex);
                count = count == null ? 1 : count + 1;
                sexMap.put(appInfo.sex, count);
            }
            Constant.tags = tagsBuilder.toString();
            Constant.ages = agesBuilder.toString();
            Constant.tagTask = tagsBuilderTask.toString();
            Constant.categoryTask = categoryBuilderTask.toString();
            // The most frequent sex value wins. With counts {m:3, f:1}, max is 3 and sex becomes
            // "m".
            if (sexMap.size() > 0) {
                Object[] counts = sexMap.values().toArray();
                Arrays.sort(counts);
                // The Integer counts are sorted in natural order, so the last element is the
                // maximum.
                int max = (int) counts[counts.length - 1];
                List<String> sex = new ArrayList<>();
                for (String key : sexMap.keySet()) {
                    if (max == sexMap.get(key)) {
                        sex.add(key);
                    }
                }
                // A tie for the maximum, such as {m:2, f:2}, assigns nothing, and sex stays null
                // from clearAppTags.
                if (sex.size() == 1) {
                    Constant.sex = sex.get(0);
                }
            }
        } catch (Exception e) {
            DLog.e(e);
            return;
        }
    }

    /**
     * clear app tags
     */
    private void clearAppTags() {
        // Only the five profile fields rebuilt by applyAppInfos are reset here.
        Constant.tags = null;
        Constant.ages = null;
        Constant.sex = null;
        Constant.tagTask = null;
        Constant.categoryTask = null;
    }

}
