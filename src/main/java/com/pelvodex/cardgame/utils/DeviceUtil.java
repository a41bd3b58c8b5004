/*
 * Static reads of device facts through a Context: total memory, the app's version name and whether
 * the screen counts as large.
 */
package com.pelvodex.cardgame.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import com.pelvodex.cardgame.plugin.Constant;

/**
 * 设备信息
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * @return the total memory in whole GB, rounded up; Constant.memory when it can't be read
     */
    public static int getTotalMemory(Context context) {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            if (info.totalMem > 0) {
                // Example: 3,900,000,000 bytes / 1,073,741,824 is about 3.63, rounded up to 4.
                return (int) Math.ceil(info.totalMem / (1024.0 * 1024 * 1024));
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        // Reached when totalMem is not positive or the read threw; Constant.memory is returned as
        // it stands.
        return Constant.memory;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DLog.e(e);
            // An empty name, not null, when the package info can't be read.
            return "";
        }
    }

    public static boolean isPad(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE pass, SMALL and NORMAL don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
