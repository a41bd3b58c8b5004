/*
 * Wraps one private SharedPreferences file named "ACache" as a typed key-value store. get() builds
 * a new wrapper on each call, but every wrapper uses the same file, so a value put through one is
 * read through any other. Reads fall back to null, -1 or false.
 */
package com.pelvodex.cardgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量级本地缓存，保存在 SharedPreferences 中
 */
public final class ACache {

    private final SharedPreferences prefs;

    private ACache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static ACache get(Context context) {
        return new ACache(context.getSharedPreferences("ACache", Context.MODE_PRIVATE));
    }

    /**
     * @return null when the key is absent
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * @return -1 when the key is absent
     */
    public int getInt(String key) {
        // A stored -1 can't be told apart from an absent key, and the same holds for getLong.
        return prefs.getInt(key, -1);
    }

    /**
     * @return -1 when the key is absent
     */
    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    /**
     * Returns false when the key is absent, so an absent key and a stored false look the same.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
