/*
 * Reads display sizes and converts dp using the platform's display metrics.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕尺寸和单位换算
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp 换算为像素（按系统屏幕密度）
     */
    public static int dpToPx(int dp) {
        // Uses system resources rather than an app context, so no Context is needed; the density
        // comes from the system display metrics.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The cast truncates: 10 dp at density 2.625 is 26.25 and gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives 0 here.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
