package com.pelvodex.cardgame.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDK 资源文件目录
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalStoragePath() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The SDK's own folder under a storage root.
     */
    public static String getSpecialPath() {
        return "cardgame_res";
    }

    /**
     * @return the external cache folder when storage is mounted, else the internal one
     */
    public static String getDiskCachePath(Context context) {
        File dir = existSDCard() ? context.getExternalCacheDir() : null;
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
