/*
 * Builds the common fields sent with statistics requests. Three cached info objects, created from
 * AppStart.mApp when first needed, are refreshed by three synchronized setters, which copy their
 * fields into a caller's ConcurrentHashMap. initParams creates the objects up front, and
 * updateParams only refreshes them. Fields that identify the user or network are added only while
 * GDPR.disagreePolicy() returns false.
 */
package com.pelvodex.cardgame.data.utils.constants;

import com.pelvodex.cardgame.data.analysis.PlatformManager;
import com.pelvodex.cardgame.data.modle.ApkInfo;
import com.pelvodex.cardgame.data.modle.DeviceInfo;
import com.pelvodex.cardgame.data.modle.SIMNetInfo;
import com.pelvodex.cardgame.data.utils.GDPR;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.DeviceUtil;

import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {
	private static ApkInfo apkInfo;
	private static DeviceInfo deviceInfo;
	private static SIMNetInfo simNetInfo;

    public static void initParams() {
    	DeviceUtil.getPlayAdId(AppStart.mApp);
    	deviceInfo = new DeviceInfo(AppStart.mApp);
    	apkInfo = new ApkInfo(AppStart.mApp);
    	simNetInfo = new SIMNetInfo(AppStart.mApp);
    }
    
	public static synchronized void setAppInfo(ConcurrentHashMap<String, String> params) {
    	// A null argument doesn't throw; the puts then go into a new map local to this call.
    	if(params == null) {
    		params = new ConcurrentHashMap<>(35);
    	}
    	
    	try {
    		if(apkInfo == null) {
    			apkInfo = new ApkInfo(AppStart.mApp);
    		} 
    		
	    	// ConcurrentHashMap rejects null values, so a null field throws here. The catch logs
	    	// it and skips every later put in this block, keeping only the entries already added.
	    	params.put("_app_name", apkInfo.app_name);
	    	params.put("_app_pkg", apkInfo.app_pkg);
	    	params.put("_appkey", apkInfo.appkey);
	    	params.put("_appv", apkInfo.appv);
	    	params.put("_sdkv", apkInfo.sdkv);
	    	params.put("_ver", apkInfo.ver);
	    	
	    	apkInfo.updateRemote();
			
	    	// pid and pubid are read after updateRemote, so they carry whatever it refreshed,
	    	// while the fields above keep their earlier values.
	    	params.put("_pid", apkInfo.pid);
			params.put("_pubid", apkInfo.pubid);
	    	if(!GDPR.disagreePolicy())
	        	params.put("_uid", apkInfo.uid);
		} catch (Exception e) {
			DLog.e("Statistics RequestParams getAppInfo error");
		}
    }
    
    public static synchronized void setSIMNetInfo(ConcurrentHashMap<String, String> params) {
    	if(params == null) {
    		params = new ConcurrentHashMap<>(35);
    	}
    	
    	try {
    		if(simNetInfo == null) {
    			simNetInfo = new SIMNetInfo(AppStart.mApp);
    		} 
    		
    		simNetInfo.update();
    		
    		params.put("_net_type", simNetInfo.net_type);
    		
    		// The network type goes in regardless of consent; operator codes and IP addresses go
    		// in only when GDPR.disagreePolicy() is false.
    		if(!GDPR.disagreePolicy()) {
    			params.put("_operator", simNetInfo.operator);
    			params.put("_pcode", simNetInfo.pcode);
    			params.put("_mcode", simNetInfo.mcode);
    			params.put("_cell_ip", simNetInfo.cell_ip);
    			params.put("_dev_ip", simNetInfo.dev_ip);
    			params.put("_wifi_ip", simNetInfo.wifi_ip);
    		}
		} catch (Exception e) {
			DLog.e("Statistics RequestParams getNetInfo AppStart.mApp is null");
		}
    }
    
    /**
     * 更新设备信息，并把这些参数写入参数表。
     */
    public static synchronized void setDeviceInfo(ConcurrentHashMap<String, String> params) {
    	if(params == null) {
    		params = new ConcurrentHashMap<>(35);
    	}
    	
    	try {
    		if(deviceInfo == null) {
    			deviceInfo = new DeviceInfo(AppStart.mApp);
    		} 
    		
    		deviceInfo.update();
    		
	    	if(!GDPR.disagreePolicy())
	        	params.put("_gid", deviceInfo.gid);
	    	params.put("_reg", deviceInfo.reg);
	    	params.put("_lang", deviceInfo.lang);
	    	params.put("_osv", deviceInfo.osv);
	    	params.put("_tzone", deviceInfo.tzone);
	    	params.put("_model", deviceInfo.model);
	    	params.put("_tid", deviceInfo.tid);
	    	params.put("_user_agent", deviceInfo.user_agent);
	    	params.put("_resolution", deviceInfo.resolution);
	    	
	    	// These two ids come from outside deviceInfo, so the update() call above doesn't
	    	// refresh them.
	    	params.put("_adjust_id", PlatformManager.getAdjustAdId());
	    	params.put("_zenratra_id", Constant.fineadboost_id);
		} catch (Exception e) {
			DLog.e("Statistics RequestParams getDeviceInfo error");
		}
    }
    
    /**
     * Refreshes the same three objects as the setters, without writing any map and without the
     * class lock that the setters hold.
     */
    public static void updateParams() {
		//更新sim参数
		if(simNetInfo == null) {
			simNetInfo = new SIMNetInfo(AppStart.mApp);
		}
		simNetInfo.update();
		
		if(apkInfo == null) {
			apkInfo = new ApkInfo(AppStart.mApp);
		}
		apkInfo.updateRemote();
		
		//更新deviceinfo
		if(deviceInfo == null) {
			deviceInfo = new DeviceInfo(AppStart.mApp);
		}
		deviceInfo.update();
    }
}
