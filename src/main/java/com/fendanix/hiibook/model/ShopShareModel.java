package com.fendanix.hiibook.model;

import android.graphics.Bitmap;

/**
 * All fields start null. bitmap is held by reference.
 */
public class ShopShareModel {
    public Bitmap bitmap;
    public String url;
    public String description;
    public String title;
    public String img;
}
