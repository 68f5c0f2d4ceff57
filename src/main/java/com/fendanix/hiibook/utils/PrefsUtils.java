/*
 * Reads and writes one private preferences file, picking the typed getter or setter from the
 * runtime class of the default or value passed in.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按默认值的类型读写 SharedPreferences（String、Integer、Long、Boolean、Float）
 */
public class PrefsUtils {

    /**
     * A separate file from SpCache's, so keys written here are not seen there.
     */
    private static final String PREFS_NAME = "hiibook_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Callers must cast the result. For example, a default of 0 reads an int and returns an
     * Integer.
     */
    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences prefs = prefs(context);
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        // A null default reads a String with a null fallback. Any other unlisted type, such as
        // Double, throws ClassCastException at this cast.
        return prefs.getString(key, (String) defValue);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply();
    }
}
