package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.SkuDetails;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paid orders, kept in SharedPreferences by purchaseTime until the game has completed them,
 * and uploaded to the pay server.
 */
public class OrderSystem {

    /**
     * One entry per order. The key is purchaseTime as text, and the value is JSON with
     * purchaseData, status and uploaded.
     */
    private static final String PREFERENCES = "pay_orders";
    /**
     * Keyed like the preferences. Insertion order sets the order in which postOrder and
     * requestOwnOrder go through orders.
     */
    private static final Map<String, Order> sOrders = new LinkedHashMap<>();
    private static SharedPreferences sPreferences;

    /** Reads the kept orders back. */
    public static synchronized void init(Context context) {
        sPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sOrders.clear();
        // An entry that does not parse is left out of sOrders but stays in the file.
        for (Map.Entry<String, ?> entry : sPreferences.getAll().entrySet()) {
            try {
                JSONObject kept = new JSONObject((String) entry.getValue());
                sOrders.put(entry.getKey(), new Order(kept.getJSONObject("purchaseData"),
                        kept.getInt("status"), kept.getBoolean("uploaded")));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Every caller holds the OrderSystem lock.
     */
    private static void save(Order order) {
        try {
            JSONObject kept = new JSONObject()
                    .put("purchaseData", order.purchaseData)
                    .put("status", order.status)
                    .put("uploaded", order.uploaded);
            // The same key as in sOrders, so saving an order again replaces its kept entry.
            sPreferences.edit().putString(order.purchaseData.optString("purchaseTime"), kept.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * The purchase JSON with developerPayload: a JSON string of the product (shopItemId, scene and
     * the rest of its fields) and, where the store's details are known, its price.
     */
    public static String addDevelopPayloadMessage(Product product, String purchaseJson, SkuDetails skuDetails) {
        try {
            // getJsonObject builds a new object on each call, so adding price leaves the product
            // unchanged.
            JSONObject payload = product.getJsonObject();
            if (skuDetails != null) {
                payload.put("price", skuDetails.getPrice());
            }
            // developerPayload holds the payload as a JSON string, not as a nested object.
            // Unparsable input comes back unchanged.
            return new JSONObject(purchaseJson).put("developerPayload", payload.toString()).toString();
        } catch (JSONException e) {
            return purchaseJson;
        }
    }

    /** Keeps a new paid order; null when that purchase is kept already or does not parse. */
    public static synchronized Order addNewOrder(String purchaseJson) {
        try {
            JSONObject purchaseData = new JSONObject(purchaseJson);
            // purchaseTime is the order's identity: a second purchase with the same time is taken
            // as already kept. A missing purchaseTime gives null.
            String purchaseTime = purchaseData.getString("purchaseTime");
            if (sOrders.containsKey(purchaseTime)) {
                return null;
            }
            Order order = new Order(purchaseData, Order.STATUS_PAID, false);
            sOrders.put(purchaseTime, order);
            save(order);
            return order;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keys are the decimal text of the time, so 1234 looks up "1234".
     */
    public static synchronized Order getOrder(long purchaseTime) {
        return sOrders.get(String.valueOf(purchaseTime));
    }

    private static Order orderOf(String purchaseJson) {
        try {
            return sOrders.get(new JSONObject(purchaseJson).getString("purchaseTime"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when the game has completed this purchase's order, so the store may consume it. */
    public static synchronized boolean shouldConsume(String purchaseJson) {
        Order order = orderOf(purchaseJson);
        return order != null && order.status == Order.STATUS_COMPLETED;
    }

    /** The game completed the order; acknowledged tells a kept product from a consumed one. */
    public static synchronized void consumedOrder(Context context, String purchaseTime, boolean acknowledged) {
        // An unknown purchaseTime changes nothing.
        Order order = sOrders.get(purchaseTime);
        if (order != null) {
            order.status = Order.STATUS_COMPLETED;
            save(order);
        }
    }

    /** The store took the consume or acknowledge of this purchase. */
    public static synchronized void restAcknowledged(String purchaseToken) {
        // Every kept order with that token is marked. An unknown token changes nothing.
        for (Order order : sOrders.values()) {
            if (purchaseToken.equals(order.purchaseData.optString("purchaseToken"))) {
                try {
                    order.purchaseData.put("acknowledged", true);
                } catch (JSONException ignored) {
                }
                save(order);
            }
        }
    }

    public static int getPayCount(Context context) {
        // Read from the "user" preferences, not from the kept orders. It is 0 when never set.
        return new SharedPreferencesUtils(context, "user").get("sdk_purchase_count", 0);
    }

    /** True when this purchase is a kept order with the same purchaseToken. */
    public static synchronized boolean inspect(String purchaseJson) {
        try {
            JSONObject purchase = new JSONObject(purchaseJson);
            Order order = sOrders.get(purchase.getString("purchaseTime"));
            // A kept time with another token counts as not ours.
            return order != null && purchase.getString("purchaseToken")
                    .equals(order.purchaseData.optString("purchaseToken"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Uploads the kept orders that have not gone up yet. */
    public static synchronized void postOrder(Context context) {
        // The waiting orders are picked under the lock. The upload runs later, and its callback
        // marks only these.
        List<Order> waiting = new ArrayList<>();
        for (Order order : sOrders.values()) {
            if (!order.uploaded) {
                waiting.add(order);
            }
        }
        if (!waiting.isEmpty()) {
            postOrders(context, waiting);
        }
    }

    /** Uploads these orders to the pay server and marks them uploaded when it takes them. */
    public static void postOrders(Context context, final List<Order> orders) {
        // Body: {"orders": [purchaseData, ...]}.
        JSONObject body = new JSONObject();
        try {
            JSONArray purchases = new JSONArray();
            for (Order order : orders) {
                purchases.put(order.purchaseData);
            }
            body.put("orders", purchases);
        } catch (JSONException ignored) {
        }
        // The server is picked by GooglePay.mUseCnServer at the time of sending.
        String key = GooglePay.mUseCnServer ? GooglePay.NET_WORK_ID_CN : GooglePay.NET_WORK_ID;
        NetWorkHelper.makeHttpPostRequest(context, NetWorkHelper.log1(key), body, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String result) {
                // Takes the class lock, because these Order objects are shared with the
                // synchronized methods.
                synchronized (OrderSystem.class) {
                    for (Order order : orders) {
                        order.uploaded = true;
                        save(order);
                    }
                }
                OnPayListener listener = GooglePay.getPayListener();
                if (listener != null) {
                    listener.onOrderUploaded();
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                OnPayListener listener = GooglePay.getPayListener();
                if (listener != null) {
                    listener.onOrderUploadedFailed();
                }
            }
        });
    }

    /** Hands again each kept order of these products that the game has not completed. */
    public static void requestOwnOrder(Activity activity, String[] productIds) {
        // Only STATUS_PAID orders of the given ids go. They are copied as text under the lock and
        // handed on without it.
        final List<String> ids = Arrays.asList(productIds);
        final List<String> waiting = new ArrayList<>();
        synchronized (OrderSystem.class) {
            for (Order order : sOrders.values()) {
                if (order.status == Order.STATUS_PAID && ids.contains(order.purchaseData.optString("productId"))) {
                    waiting.add(order.purchaseData.toString());
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = GooglePay.getPayListener();
                // With no listener, nothing is handed. The orders stay paid and kept, so a later
                // call hands them again.
                if (listener == null) {
                    return;
                }
                for (String purchaseJson : waiting) {
                    listener.onPaySuccess(purchaseJson);
                }
            }
        });
    }
}
