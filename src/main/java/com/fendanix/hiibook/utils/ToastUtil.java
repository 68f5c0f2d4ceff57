/*
 * Shows toasts. Every public method feeds one private show, and the public names differ only in
 * using SHORT or LONG duration.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * show, showShort and showToast behave exactly like showShortToast, and showLong matches
     * showLongToast.
     */
    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String message, int duration) {
        // Toast.makeText needs a Looper on the calling thread, so call these from the main thread.
        Toast.makeText(context, message, duration).show();
    }
}
