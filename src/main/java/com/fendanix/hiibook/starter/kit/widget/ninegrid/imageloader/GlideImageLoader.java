package com.fendanix.hiibook.starter.kit.widget.ninegrid.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.fendanix.hiibook.starter.kit.imageloader.ILFactory;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;

/**
 * The grid's picture loader. It keeps its name, but loads with the app's loader (ILFactory, on the
 * universal image loader; Glide is not part of this build).
 */
public class GlideImageLoader implements NineGridView.ImageLoader {

    public GlideImageLoader() {
    }

    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        ILFactory.getLoader().loadImage(imageView, url, null);
    }
}
