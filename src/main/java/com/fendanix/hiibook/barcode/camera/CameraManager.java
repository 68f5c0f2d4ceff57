package com.fendanix.hiibook.barcode.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scan frame of the QR code viewfinder. The viewfinder sets the frame size and the side
 * margins from its attributes; the frame is a square of frameSize px (or five eighths of the
 * shorter screen side when no size is set), centred on the screen.
 */
public final class CameraManager {

    public static int frameSize = -1;
    public static int frameMarginLeft;
    public static int frameMarginRight;

    private static CameraManager cameraManager;

    private CameraManager() {
    }

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * The scan frame in screen px.
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int size = frameSize > 0 ? frameSize : Math.min(screenWidth, screenHeight) * 5 / 8;
        int left = (screenWidth - size) / 2;
        int top = (screenHeight - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }
}
