/*
 * Converts dp to pixels with the context's density, rounding by adding 0.5: 3 dp at density 1.5
 * gives 5.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class SystemUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
