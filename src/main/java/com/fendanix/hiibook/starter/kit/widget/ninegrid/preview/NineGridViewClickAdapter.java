package com.fendanix.hiibook.starter.kit.widget.ninegrid.preview;

import android.content.Context;
import android.text.TextUtils;

import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.ImageInfo;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one NineGridView. A tap opens them in the app's picture viewer at the tapped
 * one: a picture on the device from its file, others from their big address (the viewer loads and
 * can save them).
 */
public class NineGridViewClickAdapter {

    private final List<ImageInfo> imageInfo;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfos) {
        ArrayList<MailAttachment> attachments = new ArrayList<>();
        for (ImageInfo info : imageInfos) {
            MailAttachment attachment = new MailAttachment();
            // 7 is the image type of attachments.
            attachment.setType(7);
            String path = info.getNativeBigImageUrl() != null ? info.getNativeBigImageUrl() : info.getBigImageUrl();
            if (info.getNativeBigImageUrl() != null) {
                attachment.setPath(info.getNativeBigImageUrl());
            } else {
                attachment.setServerPaht(info.getBigImageUrl());
            }
            if (!TextUtils.isEmpty(path)) {
                attachment.setName(path.substring(path.lastIndexOf('/') + 1));
            }
            attachments.add(attachment);
        }
        context.startActivity(GestureAcitvity.createIntent(context, attachments, true, index));
    }
}
