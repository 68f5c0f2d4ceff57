package com.fendanix.hiibook.model;

import android.graphics.Bitmap;

/**
 * All fields start null. bitmap is held by reference; it is loaded from img, never read from the JSON.
 */
public class ShopShareModel {
    public transient Bitmap bitmap;
    public String url;
    public String description;
    public String title;
    public String img;
}
