/*
 * Holds the game's products by shopItemId, the store's SkuDetails by product id, and the pay
 * server's config string in static fields. init must run first, because it sets the preferences
 * that updateProducts, updateSkuDetails and setConfig write to. Each update rewrites its whole map
 * as one JSON array under a single key, and init parses those arrays back after a restart. The
 * lookups read only the in-memory maps.
 */
package com.framework.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's products, the store's details of them and the pay server's config, kept in
 * SharedPreferences so that they outlive a restart.
 */
public class ProductSystem {

    private static final String PREFERENCES = "pay_products";
    /**
     * Each key holds one JSON text: an array of product objects, an array of the store's original
     * detail JSON, and the config string.
     */
    private static final String PRODUCTS = "products";
    private static final String SKU_DETAILS = "sku_details";
    private static final String CONFIG = "config";

    /** By shopItemId. */
    public static final Map<String, Product> mProductMap = new ConcurrentHashMap<>();
    /** By product id. */
    public static final Map<String, SkuDetails> mSkuDetailsMap = new ConcurrentHashMap<>();
    /** The pay channel of the last product request. */
    public static String groupName = "";

    private static SharedPreferences sPreferences;
    private static String sConfig = "";

    /** Reads back the kept products, store details and config. */
    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Empties both maps first, so after init they hold only what was kept in preferences.
        destroy();
        // One try covers both loops: a bad product entry stops the read there, keeping the
        // products parsed before it and skipping the rest and every store detail.
        try {
            JSONArray products = new JSONArray(sPreferences.getString(PRODUCTS, "[]"));
            for (int i = 0; i < products.length(); i++) {
                JSONObject json = products.getJSONObject(i);
                // The scene is not read back, so it stays "". JSONObject.put drops a key whose
                // value is null, so a product kept with a null price has no price_usd and fails
                // here.
                Product product = new Product(json.getString("name"), json.getString("shopItemId"),
                        json.getString("productId"), json.getString("consumable"), json.getDouble("price_usd"));
                mProductMap.put(product.getShopItemId(), product);
            }
            JSONArray details = new JSONArray(sPreferences.getString(SKU_DETAILS, "[]"));
            for (int i = 0; i < details.length(); i++) {
                SkuDetails skuDetails = new SkuDetails(details.getJSONObject(i).toString());
                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        } catch (JSONException ignored) {
        }
        // Outside the try, so the config is read back even when the JSON above fails.
        readConfig();
    }

    public static void destroy() {
        mProductMap.clear();
        mSkuDetailsMap.clear();
    }

    public static void updateProducts(List<Product> products) {
        JSONArray kept = new JSONArray();
        for (Product product : products) {
            // Merges by shopItemId: a product replaces the one with the same shopItemId, and
            // products not in the list stay. All of them are then written.
            mProductMap.put(product.getShopItemId(), product);
        }
        for (Product product : mProductMap.values()) {
            kept.put(product.getJsonObject());
        }
        // Needs init to have set sPreferences.
        sPreferences.edit().putString(PRODUCTS, kept.toString()).apply();
    }

    public static Product getProductFromShopId(String shopItemId) {
        return mProductMap.get(shopItemId);
    }

    public static Product getProductFromProductId(String productId) {
        for (Product product : mProductMap.values()) {
            // The first match in the map's iteration order wins. If two shop items share a product
            // id, which one comes back is not fixed.
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    public static List<String> getInAppProductId() {
        return productIds(false);
    }

    public static List<String> getSubProductId() {
        return productIds(true);
    }

    private static List<String> productIds(boolean subscriptions) {
        List<String> ids = new ArrayList<>();
        for (Product product : mProductMap.values()) {
            // Each product id is listed once, even when several shop items use it. Consumable "2"
            // goes to the subscription list; "0", "1" and any other value go to the in-app list.
            if (product.isSubProduct() == subscriptions && !ids.contains(product.getProductId())) {
                ids.add(product.getProductId());
            }
        }
        return ids;
    }

    /** Keeps the store's details by product id; an empty or null list changes nothing. */
    public static void updateSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
        }
        // Writes the merged set, so details of products missing from this list stay kept.
        sPreferences.edit().putString(SKU_DETAILS, getGoogleLocalData()).apply();
    }

    public static SkuDetails getSkuDetails(String productId) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        return productId == null ? null : mSkuDetailsMap.get(productId);
    }

    /** The store's details of every known product, as a JSON array. */
    public static String getGoogleLocalData() {
        JSONArray details = new JSONArray();
        for (SkuDetails skuDetails : mSkuDetailsMap.values()) {
            try {
                // A detail whose original JSON does not parse is left out of the array.
                details.put(new JSONObject(skuDetails.getOriginalJson()));
            } catch (JSONException ignored) {
            }
        }
        return details.toString();
    }

    public static void setConfig(String config) {
        sConfig = config;
        sPreferences.edit().putString(CONFIG, config).apply();
    }

    public static void readConfig() {
        // "" when no config was ever kept.
        sConfig = sPreferences.getString(CONFIG, "");
    }

    public static String getConfig() {
        return sConfig;
    }
}
