package com.fendanix.hiibook.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.entitys.MailAttachment;

/**
 * The attachment preview of AttahcImgLoader under the name the older mail detail screen uses.
 */
public class AttachImageLoader {

    private AttachImageLoader() {
    }

    public static void display(boolean thumbnail, ImageView imageView, MailAttachment attachment,
                               DisplayImageOptions options, ImageLoadingListener listener) {
        AttahcImgLoader.displayAttachment(thumbnail, imageView, attachment, options, listener);
    }
}
