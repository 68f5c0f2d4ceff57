package com.fendanix.hiibook.photo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The doodle view of widgets.graffitiphoto.TuyaView with the pen settings of the older doodle
 * screen: its strokes take their colour from color and their width from srokeWidth.
 */
public class TuyaView extends com.fendanix.hiibook.widgets.graffitiphoto.TuyaView {

    public static int color = Color.BLACK;
    public static float srokeWidth = 15;

    public TuyaView(Context context) {
        super(context);
    }

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int strokeColor() {
        return color;
    }

    @Override
    protected float strokeWidth() {
        return srokeWidth;
    }
}
