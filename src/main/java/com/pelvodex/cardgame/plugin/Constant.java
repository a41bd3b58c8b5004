/*
 * Shared static state and URL builders. The string constants are ACache keys; the mutable fields
 * hold the configuration, consent and geo state that AppStart and BaseAgent read and write.
 * loadGeoInfo parses a weighted list such as URL_GEO into geoUrlMap, getUrlGeoServer draws one key
 * from it by weight, and getUrlGeo fills that key's $DM$ placeholder with a domain. The other
 * builders join a domain with fixed paths, and some add a t parameter taken from getUrlTimestamp.
 */
package com.pelvodex.cardgame.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Constant {

    /**
     * These are keys into AppStart.cache; changing one leaves data stored under the old key
     * unread.
     */
    public static final String APP_FIRST_START_TIME = "app_first_start_time";
    public static final String APP_SERVER_DOMAIN = "server_domain";
    public static final String LAST_APP_VERSION = "last_app_version";
    public static final String APP_GEO_CITY = "geo_cty";
    public static final String APP_GP_AD_ID = "gp_ad_id";
    public static final String APP_IPFEATURE = "ipfeature";
    public static final String APP_IP = "ip";
    public static final String APP_GEO_AREACODE = "geo_areacode";
    public static final String APP_LAST_GEO_UPDATE_TIME = "geo_last_update_time";
    public static final String APP_UPDATE_DATA_TIME = "update_data_time";
    public static final String APP_IS_EU = "is_eu";
    public static final String AGREE_POLICY = "agree_policy";
    public static final String CONFIRM_GDPR = "confirm_gdpr";
    public static final String LAST_APP_INFO = "last_app_info";
    public static final String LAST_APP_TASK = "last_app_task";
    public static final String LAST_APP_CFG = "last_app_cfg";
    public static final String LAST_APP_CAMPAIGN = "last_app_campaign";

    public static final String VER = "v3";
    public static final String URL_BASE = "sdk-domain.example";
    public static final String URL_REMOTE = "t.remote-domain.example";
    /**
     * Comma-separated key:weight pairs in the form loadGeoInfo parses; each key holds a $DM$
     * placeholder for getUrlGeo.
     */
    public static final String URL_GEO = "geo.$DM$/g:50,g.$DM$/g:50";


    public static int taskType;
    public static String pub_account;
    public static String pubid = "";
    public static String pid = "";
    public static String ip;
    public static String ipfeature;
    public static String appfeature;
    public static String version;
    public static String servers_url;
    public static int geoUpdateTime;
    public static String cty = "";
    public static String language = "en";
    public static int gameLevel;
    public static int memory = 2;
    public static String fineadboost_id;
    public static String tags;  //app标签
    public static String category; //app分类
    public static String ages; //适合的年龄段
    public static String tagTask;  //任务标签
    public static String categoryTask; //任务分类
    public static String sex; //指定的性别
    public static String icon; //任务的图标


    /**
     * Starts empty and is replaced as a whole by the background thread in AppStart.initialize.
     */
    public static HashSet<String> INSTALL_PACKAGE_NAMES = new HashSet<>(); //本机上已经安装的应用包名
    public static String currentDomain;
    public static Map<String, MarketInfo> marketInfos = new HashMap<>();
    public static int ngads_ctrl = 0;
    public static boolean showPolicy = true;
    public static boolean agreePolicy = false;
    public static boolean confirm_gdpr = false;

    public static String accountToken = "YOUR_ACCOUNT_TOKEN";
    /**
     * Given in seconds; isDelay multiplies it by 1000 to compare it with elapsed milliseconds.
     */
    public static int ad_delay = 0; //广告延迟打开
    public static long firstStartTime = 0; //第一次运行应用的时间
    public static long appStartTime = 0; //本次运行应用的启动时间(每次运行)
    public static String appkey = "";//项目appkey 关联

    /**
     * Stays -1 until it is set; only the value 1 makes BaseAgent consider showing the consent
     * dialog.
     */
    public static int iseu = -1; //1 属于欧盟地区
    public static AliYunLog aliYunLog = new AliYunLog();
    public static Map<String, Integer> logSwitch = new HashMap<>();

    //adjust
    public static String adjust_purchase_token = "";
    public static String adjust_sku_token = "";

    //服务器控制的日志开关
    public static int sys_log_ctrl = -1;

    public static Map<String, Integer> geoUrlMap = new HashMap<>();

    public static List<Condition> ctrlDatas = new ArrayList<>();


    /**
     * 21600 seconds means 6 hours between refreshes started from onResume.
     */
    public static int onresumeUpdateTime = 21600;//onresume时取待下载任务的逻辑的间隔时间 单位 （秒）
    public static int pushUpdateTime = 259200;
    /**
     * A value of 0 lets any non-negative time since the last update trigger a refresh after the
     * geo lookup.
     */
    public static int startUpdateTime = 0;//启动时取待下载任务的逻辑的间隔时间 单位 （秒）


    /*
    * 公有资源包路劲
    * */
    public static String publicResourceDir = null;

    /**
     * BaseAgent.setPolicyResult calls the stored update callback only when this is true.
     */
    public static boolean isLoadComplete = false;
    public static boolean is_test_device = false;

    public static String getUrlConfig(String domain, String apiKey, String timeString, String authId) {
        return "https://" + domain + "/" + VER + "/1/" + apiKey + "/" + timeString + "/" + authId + "?t=" + getUrlTimestamp();
    }

    public static String getUrlResource(String domain, String fileName) {
        return "http://img." + domain + "/res/1/" + fileName;
    }

    public static String getFingerPrintUrl(String domain) {
        return "http://img." + domain + "/res/ext/fp2.html";
    }

    public static void loadGeoInfo(String dataStr) {
        // Empty input keeps the existing map; any other input replaces it. The string
        // geo.$DM$/g:50,g.$DM$/g:50 gives the keys geo.$DM$/g and g.$DM$/g, each with weight 50.
        // Pairs that don't split into exactly two parts are skipped, and a non-numeric weight
        // throws NumberFormatException to the caller.
        if (!TextUtils.isEmpty(dataStr)) {
            geoUrlMap = new HashMap<>();
            String[] configArr = dataStr.split(",");
            if (configArr != null && configArr.length > 0) {
                for (String tempStr : configArr) {
                    String[] tempArr = tempStr.split(":");
                    if (tempArr != null && tempArr.length == 2) {
                        String key = tempArr[0];
                        int count = Integer.valueOf(tempArr[1]);
                        geoUrlMap.put(key, count);
                    }
                }
            }
        }
    }

    /**
     * Both passes skip the same entries (filtered keys, weights of 0 or less, empty keys), so the
     * draw stays within the total. With two weights of 50 the total is 100: a draw of 70 passes
     * the first entry at a running sum of 50 and picks the second at 100, in HashMap iteration
     * order. Returns an empty string when the map is empty or no entry qualifies.
     */
    public static String getUrlGeoServer(List<String> filterList) {
        String result = "";
        if (geoUrlMap != null && geoUrlMap.size() > 0) {
            int nTotal = 0;
            for (Map.Entry<String, Integer> tempMap : geoUrlMap.entrySet()) {
                if (filterList != null && filterList.contains(tempMap.getKey())) {
                    continue;
                }
                int nTempValue = tempMap.getValue();
                if (nTempValue <= 0 || TextUtils.isEmpty(tempMap.getKey())) {
                    continue;
                }
                nTotal += tempMap.getValue();
            }
            if (nTotal < 1) {
                return result;
            }
            int nRandom = new Random().nextInt(nTotal);
            int nWeightSum = 0;
            for (Map.Entry<String, Integer> tempMap : geoUrlMap.entrySet()) {
                if (filterList != null && filterList.contains(tempMap.getKey())) {
                    continue;
                }
                String tempUrl = tempMap.getKey();
                int nTemp = tempMap.getValue();
                if (nTemp <= 0 || TextUtils.isEmpty(tempUrl)) {
                    continue;
                }
                nWeightSum += nTemp;
                if (nRandom < nWeightSum) {
                    result = tempUrl;
                    break;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public static String getUrlGeo(String urlTemplate, String urlGeoDomainConfig) {
        return "http://" + urlTemplate.replace("$DM$", urlGeoDomainConfig) + "?t=" +getUrlTimestamp();

    }

    public static String getUrlLog(String domain) {
        return "http://log." + domain + "/log";
    }

    public static String getUrlTemplate(String serverConfig, String siteConfig) {
        return "http://" + serverConfig + "/" + siteConfig;
    }

    public static String getUrlAppInfos(String serverConfig, String apiKey, String timeStr, String authId) {
        return "https://" + serverConfig + "/" + VER + "/synseed/" + apiKey + "/1/" + timeStr + "/" + authId;
    }

    /**
     * Keeps only the last four digits of the millisecond clock, so 1234567 gives 4567 and values
     * cycle from 0 to 9999.
     */
    public static long getUrlTimestamp() {
        return System.currentTimeMillis() % 10000;
    }

}
