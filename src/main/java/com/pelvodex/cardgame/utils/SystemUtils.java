/*
 * Static helpers that read the app's manifest meta-data, the active network state and the
 * installed package names through AppStart.mApp or a given Context. The meta-data getters build on
 * one another: getMetaDataInDeubg calls getMetaDataBoolean, which parses the text from
 * getMetaDataInApp, which reads the Bundle that metaData returns.
 */
package com.pelvodex.cardgame.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pelvodex.cardgame.plugin.AppStart;

import java.util.HashSet;

/**
 * 系统信息：manifest 的 meta-data、网络状态、已安装的应用
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    private static Bundle metaData() {
        try {
            ApplicationInfo info = AppStart.mApp.getPackageManager()
                    .getApplicationInfo(AppStart.mApp.getPackageName(), PackageManager.GET_META_DATA);
            // Can be null when the manifest declares no meta-data; getMetaDataInApp checks for
            // that.
            return info.metaData;
        } catch (Exception e) {
            DLog.e("read meta-data error", e);
            return null;
        }
    }

    /**
     * @return the meta-data value as a String, null when absent
     */
    public static String getMetaDataInApp(String name) {
        Bundle data = metaData();
        if (data == null || !data.containsKey(name)) {
            return null;
        }
        Object value = data.get(name);
        // String.valueOf gives the text form of any type stored, e.g. an integer 5 becomes "5" and
        // a boolean true becomes "true".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A switch is on for a boolean true or the text "true".
     */
    public static boolean getMetaDataBoolean(String name) {
        // parseBoolean ignores case and gives false for null, so a missing key is off, "TRUE" is
        // on and "1" is off.
        return Boolean.parseBoolean(getMetaDataInApp(name));
    }

    /**
     * 调试开关（APP_DEBUG、SHOW_ADCONFIGS_JSON 等 boolean meta-data）
     */
    public static boolean getMetaDataInDeubg(String name) {
        return getMetaDataBoolean(name);
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppStart.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires a connected network, not just one that is connecting.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any failure here counts as no network.
            DLog.e(e);
            return false;
        }
    }

    public static HashSet<String> getInstalledPackages(Context context) {
        HashSet<String> names = new HashSet<>();
        // Flag 0 asks for basic package info only; on newer Android versions the list holds only
        // the packages visible to this app.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
