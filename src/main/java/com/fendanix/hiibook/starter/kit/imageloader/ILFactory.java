package com.fendanix.hiibook.starter.kit.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fendanix.hiibook.R;

import java.io.File;

/**
 * Hands out the app's image loader, backed by the universal image loader.
 */
public class ILFactory {

    private static ILoader loader;

    private ILFactory() {
    }

    public static ILoader getLoader() {
        if (loader == null) {
            loader = new UilLoader();
        }
        return loader;
    }

    /**
     * Shows ic_photo_loading while loading and on failure, caches in memory and on disk, and
     * turns photos upright from their EXIF data.
     */
    private static class UilLoader implements ILoader {

        /**
         * RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel. EXACTLY
         * scales the decoded image down to the exact size of the target view.
         */
        private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_photo_loading)
                .showImageForEmptyUri(R.drawable.ic_photo_loading)
                .showImageOnFail(R.drawable.ic_photo_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        @Override
        public void loadImage(ImageView target, String url, DisplayImageOptions options) {
            // The ImageLoader singleton must have been initialized with a configuration before
            // this call, otherwise displayImage throws.
            ImageLoader.getInstance().displayImage(url, target, options == null ? defaultOptions : options);
        }

        @Override
        public void displayMeetContentImage(ImageView target, File file, DisplayImageOptions options) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), target,
                    options == null ? defaultOptions : options);
        }
    }
}
