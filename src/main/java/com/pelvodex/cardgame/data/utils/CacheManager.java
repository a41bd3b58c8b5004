/*
 * Wraps one shared SDiskCache, which init creates from the application context. Until init has
 * run, reads return null and removals do nothing; writes are handed to EventTask as a Runnable.
 */
package com.pelvodex.cardgame.data.utils;

import android.content.Context;

import com.pelvodex.cardgame.data.statistics.EventTask;
import com.pelvodex.cardgame.utils.SDiskCache;

import java.io.Serializable;

public class CacheManager {

	static SDiskCache diskCache;
	
	public synchronized static void init(Context context){
		if(diskCache == null)
			diskCache = SDiskCache.get(context.getApplicationContext());
	}
	
	public static void saveAsync(final String key, final Serializable value){
		EventTask.submitTask(new Runnable() {
			@Override
			public void run() {
				diskCache.put(key,value);
			}
		});
	}
	
	public static Object getCache(String key){
		if(diskCache == null)
			return null;
		return diskCache.getAsObject(key);
	}
	
	public static void clearCache(String key){
		if(diskCache == null)
			return;
		diskCache.remove(key);
	}
}
