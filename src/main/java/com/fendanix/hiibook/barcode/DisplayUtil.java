package com.fendanix.hiibook.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen size and unit helpers of the QR code views.
 */
public class DisplayUtil {

    /** The screen width in px. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
