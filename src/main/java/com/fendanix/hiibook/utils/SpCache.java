/*
 * Typed get and put helpers over a single app-wide preferences file. The file is reached through
 * MyApplication, so no Context is needed. The get and put overloads only forward to the typed
 * methods.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendanix.hiibook.MyApplication;

/**
 * 应用级的简单键值缓存（SharedPreferences）
 */
public class SpCache {

    /**
     * Distinct from PrefsUtils' file, so the two stores never share keys.
     */
    private static final String PREFS_NAME = "hiibook_sp_cache";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply changes memory at once and saves to disk in the background, so a later get already
        // sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The overload is chosen by the static type of the default: get(key, 5) reads an int and
     * get(key, 5L) reads a long. Reading a key that was saved as another type throws
     * ClassCastException.
     */
    public static String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
