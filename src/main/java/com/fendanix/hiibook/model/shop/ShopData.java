package com.fendanix.hiibook.model.shop;

import java.util.List;

/**
 * The shop template (/getTemplateData): its modules in display order.
 */
public class ShopData {
    private List<ShopItem> data;

    public List<ShopItem> getData() {
        return data;
    }
}
