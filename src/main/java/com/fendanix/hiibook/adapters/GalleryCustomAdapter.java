package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.MyImageView;

/**
 * Full-screen pages of the mail attachment gallery. Each page is a frame whose first child is a
 * zoomable MyImageView showing the picture (the gallery's double tap zooms that child). The pages
 * are built in code (no layout names them).
 */
public class GalleryCustomAdapter extends BaseListAdapter<MailAttachment> {

    public GalleryCustomAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout page = (FrameLayout) convertView;
        MyImageView imageView;
        if (page == null) {
            page = new FrameLayout(activity);
            page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView = new MyImageView(activity);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            imageView = (MyImageView) page.getChildAt(0);
        }
        AttahcImgLoader.displayAttachment(false, imageView, items.get(position),
                ImageLoadProxy.optionsForAttachment(), null);
        return page;
    }
}
