package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.MyImageView;

/**
 * Full-screen pages of the meeting attachment gallery: each page is a zoomable MyImageView showing
 * the picture (the gallery's double tap zooms the selected page). The pages are built in code (no
 * layout names them).
 */
public class GalleryCustomMeetAdapter extends BaseListAdapter<MeetingAnnexsLocal> {

    public GalleryCustomMeetAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyImageView imageView = (MyImageView) convertView;
        if (imageView == null) {
            imageView = new MyImageView(activity);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        AttahcImgLoader.displayAttachment(false, imageView, items.get(position),
                ImageLoadProxy.optionsForAttachment(), null);
        return imageView;
    }
}
