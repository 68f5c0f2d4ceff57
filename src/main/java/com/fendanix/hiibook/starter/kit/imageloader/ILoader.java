package com.fendanix.hiibook.starter.kit.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * The image loading the screens ask ILFactory for. Null options mean the loader's defaults.
 */
public interface ILoader {

    /**
     * Loads the picture at url (a network address) into the view.
     */
    void loadImage(ImageView target, String url, DisplayImageOptions options);

    /**
     * Shows a picture file of a meeting or chat message.
     */
    void displayMeetContentImage(ImageView target, File file, DisplayImageOptions options);
}
