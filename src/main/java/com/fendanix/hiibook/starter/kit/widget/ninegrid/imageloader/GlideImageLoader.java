package com.fendanix.hiibook.starter.kit.widget.ninegrid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;

/**
 * The grid's picture loader. It keeps its name, but loads with the universal image loader (Glide
 * is not part of this build).
 */
public class GlideImageLoader implements NineGridView.ImageLoader {

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_photo_loading)
            .showImageForEmptyUri(R.drawable.ic_photo_loading)
            .showImageOnFail(R.drawable.ic_photo_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    public GlideImageLoader() {
    }

    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
