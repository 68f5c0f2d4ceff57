// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): an image to share, from a bitmap or a
// file.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private final Bitmap bitmap;
    private final File file;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.bitmap = null;
        this.file = file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}
