/*
 * Tracks when the app was first activated and how long it has been used, both in seconds and
 * stored through CacheManager. The install timestamp is written only when getAppInstallTime
 * reports zero, and is later read back as the time elapsed since then. Use time adds the current
 * foreground session, measured from ForeBackgroundManager, to a stored running total.
 */
package com.pelvodex.cardgame.data.utils;

public class AppInstallHelper {

	/**
	 * 保存应用第一次激活（安装）时间
	 * @return true 表示记录成功 ，false 表示不是第一次安装不用记录
	 */
    public static boolean setAppInstallTimeAt(){
    	long appInstallTime = getAppInstallTime();
    	// Zero means no readable timestamp was cached, so only then is the current epoch second
    	// stored.
    	if(appInstallTime == 0l) {
    		try {
    			CacheManager.saveAsync("YiFans_AppInstallTime", System.currentTimeMillis()/1000l);
    			return true;
    		} catch (Exception e) {
    			return false;
    		}
    	}
    	
    	return false;
	}
    
    private static long readInstallTimeCache() {
    	long time = 0l;
    	try {
			Object obj = CacheManager.getCache("YiFans_AppInstallTime");
			if(obj != null) {
				time = (Long)obj;
			}
			
		} catch (Exception e) {
			
		}
    	
    	return time;
    }
    
    /**
     * 获取自安装（第一次激活）到现在经过的秒数
     * @return 安装至今的秒数，未记录安装时间时为0
     */
    public static long getAppInstallTime() {
    	long appInstallTime = readInstallTimeCache();
    	if(appInstallTime == 0l) {
    		return 0l;
    	} 
    	
    	return ((System.currentTimeMillis()/1000l) - appInstallTime);
    }
    
    /**
	 * 保存应用使用时间至cache中，当应用失去焦点时调用甚好。
	 * @return true 表示存储成功，否则false.
	 */
    static boolean saveAppUseTime() {
    	long times = getAppUseTime();
    	try {
			CacheManager.saveAsync("YiFans_AppUsedTime" , times);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
    
    /**
     * 获取应用的使用时长
     * @return app使用时间
     */
    public static long getAppUseTime() {
    	//如果当前在使用，+300ms.
    	long time = 0l;
    	try {
			// Rounds the session to seconds with a 300 ms allowance: a start 4,800 ms ago gives
			// (4800+300)/1000 = 5, and a stored total of 120 makes 125.
			long last_usetime = (System.currentTimeMillis() - ForeBackgroundManager.getInstance().foregroundStartMillis + 300l)/1000l;
			Object usetime_last = CacheManager.getCache("YiFans_AppUsedTime");
			time = usetime_last != null ? last_usetime + (Long)usetime_last : last_usetime;
			
		} catch (Exception e) {
			
		}
    	
    	return time; 
    }
}
