package com.fendanix.hiibook.utils.image;

/**
 * The image helpers under their second package name; all of them are in
 * com.fendanix.hiibook.utils.ImageUtils.
 */
public class ImageUtils extends com.fendanix.hiibook.utils.ImageUtils {

    private ImageUtils() {
    }
}
