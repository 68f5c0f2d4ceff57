/*
 * Static shortcuts that read dimensions through a given Context and strings through the
 * application instance; the class cannot be instantiated.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.support.annotation.DimenRes;

import com.fendanix.hiibook.MyApplication;

/**
 * Helpers for reading application resources.
 */
public final class ResourceUtils {
    /**
     * Throwing here blocks creation even through reflection.
     */
    private ResourceUtils() throws InstantiationException {
        throw new InstantiationException("This utility class is created for instantiation");
    }

    public static float getDimension(Context context, @DimenRes int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Rounds to whole pixels, so a non-zero size gives at least one pixel.
     */
    public static int getDimensionPixelSize(Context context, @DimenRes int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Uses the application instance, so callers need no Context.
     */
    public static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return MyApplication.getInstance().getString(resId, args);
    }
}
