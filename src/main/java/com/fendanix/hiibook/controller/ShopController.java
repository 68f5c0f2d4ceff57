/*
 * Stores one ShopData object as a JSON string in SpCache under a fixed key and reads it back
 * through a lazily created singleton. getShopData returns null when nothing has been saved, and
 * saveShopData ignores null.
 */
package com.fendanix.hiibook.controller;

import android.text.TextUtils;

import com.fendanix.hiibook.model.shop.ShopData;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.SpCache;

public class ShopController {

    private static ShopController instance;

    private ShopController() {
    }

    public static synchronized ShopController getInstance() {
        if (instance == null) {
            instance = new ShopController();
        }
        return instance;
    }

    public ShopData getShopData() {
        ShopData shopData = null;
        String json = SpCache.getString("prefence_key_main_shop_data", "");
        if (!TextUtils.isEmpty(json)) {
            shopData = GsonUtils.fromJson(json, ShopData.class);
        }
        return shopData;
    }

    public void saveShopData(ShopData shopData) {
        if (shopData != null) {
            String json = GsonUtils.toJson(shopData);
            // An empty serialization is stored as an empty string, which getShopData then reads
            // back as null.
            if (TextUtils.isEmpty(json)) {
                json = "";
            }
            SpCache.putString("prefence_key_main_shop_data", json);
        }
    }
}
