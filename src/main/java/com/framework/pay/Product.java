package com.framework.pay;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop product of the game. consumable is "1" for a consumable, "0" for a non-consumable and
 * "2" for a subscription, as the JS product list gives it.
 */
public class Product {

    private final String mName;
    private final String mShopItemId;
    private final String mProductId;
    private final String mConsumable;
    private final Double mPriceUsd;
    /**
     * Stays "" until setScene. It goes into the payload and the analytics fields.
     */
    private String mScene = "";

    public Product(String name, String shopItemId, String productId, String consumable, Double priceUsd) {
        mName = name;
        mShopItemId = shopItemId;
        mProductId = productId;
        mConsumable = consumable;
        mPriceUsd = priceUsd;
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getShopItemId() {
        return mShopItemId;
    }

    public Double getPriceUsd() {
        return mPriceUsd;
    }

    /**
     * Only "1" counts. Any other value, null included, is not consumable.
     */
    public boolean isConsumable() {
        return "1".equals(mConsumable);
    }

    /**
     * Only "2" counts. ProductSystem splits the in-app ids from the subscription ids on this.
     */
    public boolean isSubProduct() {
        return "2".equals(mConsumable);
    }

    /** The product's fields, under the names of the JS product list, and its scene. */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("shopItemId", mShopItemId);
            json.put("productId", mProductId);
            json.put("consumable", mConsumable);
            // A null price leaves price_usd out of the object.
            json.put("price_usd", mPriceUsd);
            json.put("scene", mScene);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** The analytics fields of a purchase of this product; skuDetails may be null. */
    public Bundle getBaseBundle(SkuDetails skuDetails) {
        Bundle bundle = new Bundle();
        bundle.putString("sdk_product_id", mProductId);
        bundle.putString("sdk_shop_item_id", mShopItemId);
        bundle.putString("sdk_scene", mScene);
        // The group is whatever groupName holds at call time, not a value kept per product.
        bundle.putString("sdk_group", ProductSystem.groupName);
        bundle.putDouble("sdk_price_usd", mPriceUsd);
        if (skuDetails != null) {
            bundle.putString("sdk_price", skuDetails.getPrice());
            bundle.putString("sdk_currency", skuDetails.getPriceCurrencyCode());
        }
        return bundle;
    }
}
