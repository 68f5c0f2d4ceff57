package com.fendanix.hiibook.starter.kit.widget.ninegrid;

import java.io.Serializable;

/**
 * One picture of a NineGridView: the network copies (thumbnail for the grid, big for the
 * preview) or, for a post not yet sent, the file on the device; and, when known, its size in px,
 * which a single picture uses for its proportions.
 */
public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    private String bigImageUrl;
    private String nativeUrl;
    private String nativeBigImageUrl;
    private int imageViewWidth;
    private int imageViewHeight;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public void setNativeUrl(String nativeUrl) {
        this.nativeUrl = nativeUrl;
    }

    public String getNativeBigImageUrl() {
        return nativeBigImageUrl;
    }

    public void setNativeBigImageUrl(String nativeBigImageUrl) {
        this.nativeBigImageUrl = nativeBigImageUrl;
    }

    public int getImageViewWidth() {
        return imageViewWidth;
    }

    public void setImageViewWidth(int imageViewWidth) {
        this.imageViewWidth = imageViewWidth;
    }

    public int getImageViewHeight() {
        return imageViewHeight;
    }

    public void setImageViewHeight(int imageViewHeight) {
        this.imageViewHeight = imageViewHeight;
    }
}
