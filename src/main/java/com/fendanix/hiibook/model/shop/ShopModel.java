package com.fendanix.hiibook.model.shop;

/**
 * One shop entry: its picture and the page it opens.
 */
public class ShopModel {
    private String img_url;
    private String href;

    public String getImg_url() {
        return img_url;
    }

    public String getHref() {
        return href;
    }
}
