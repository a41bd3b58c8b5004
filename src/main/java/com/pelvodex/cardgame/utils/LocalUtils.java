package com.pelvodex.cardgame.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Random;

/**
 * 本地信息：国家、语言、区号，以及服务器回复的解码
 */
public final class LocalUtils {

    private static final Random RANDOM = new Random();

    private LocalUtils() {
    }

    /**
     * @return the country of the last geo answer, else the locale's
     */
    public static String getCty() {
        String cty = AppStart.cache == null ? null : AppStart.cache.getString(Constant.APP_GEO_CITY);
        return TextUtils.isEmpty(cty) ? Locale.getDefault().getCountry() : cty;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAreaCode() {
        return AppStart.cache.getString(Constant.APP_GEO_AREACODE);
    }

    /**
     * @return a number from 0 up to n - 1, 0 when n is not positive
     */
    public static int getRandomNumber(int n) {
        return n > 0 ? RANDOM.nextInt(n) : 0;
    }

    /**
     * Server replies are Base64 of the UTF-8 text whose bytes are XORed with the key's bytes, the
     * key repeated over the text.
     */
    public static String decode(String data, String key) {
        byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; k.length > 0 && i < bytes.length; i++) {
            bytes[i] ^= k[i % k.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
