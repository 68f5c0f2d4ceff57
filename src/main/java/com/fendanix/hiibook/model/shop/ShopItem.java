package com.fendanix.hiibook.model.shop;

import java.util.List;

/**
 * One module of the shop template. module_code tells a banner from a product item; data holds its
 * entries.
 */
public class ShopItem {
    private String module_code;
    private List<ShopModel> data;

    public String getModule_code() {
        return module_code;
    }

    public List<ShopModel> getData() {
        return data;
    }
}
