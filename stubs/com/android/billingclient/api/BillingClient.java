/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api). Google Play's billing
 * service is not rebuilt: this class keeps a small store in its place. Store details exist only
 * for products registered with addStoreProduct (the store's own setup); the connection succeeds
 * and subscriptions are supported. A purchase is left unpaid (USER_CANCELED) unless a test's own
 * call to setNextPurchaseState paid it or left it pending: then a purchase with a fresh token,
 * order id and time goes to the PurchasesUpdatedListener and is owned until consumed. Answers come
 * at once on the caller's thread, but for the purchase's outcome, which comes on the main thread
 * as after the store's own screen.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static int sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static long sLastPurchaseTime;
    private static int sOrders;

    /** Registers a product with the store, priced in USD. */
    public static synchronized void addStoreProduct(String productId, String type, double priceUsd) {
        try {
            JSONObject details = new JSONObject()
                    .put("productId", productId)
                    .put("type", type)
                    .put("title", productId)
                    .put("price", String.format(Locale.US, "$%.2f", priceUsd))
                    .put("price_amount_micros", Math.round(priceUsd * 1000000))
                    .put("price_currency_code", "USD");
            sProducts.put(productId, new SkuDetails(details.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Tests only: the next purchase is paid (PURCHASED) or left PENDING instead of unpaid. */
    public static synchronized void setNextPurchaseState(int purchaseState) {
        sNextPurchaseState = purchaseState;
    }

    /** Tests only: an empty store, with nothing registered or owned. */
    public static synchronized void resetStore() {
        sProducts.clear();
        sOwned.clear();
        sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        /**
         * The params are ignored and the call is not recorded; in the library, build throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * No listener or pending-purchase check is made here, while the library's build throws
         * IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult connection() {
        return mReady ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(connection());
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * The feature name is ignored, so every feature reads as supported once connected; the library
     * answers for each feature separately.
     */
    public BillingResult isFeatureSupported(String feature) {
        return connection();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = sProducts.get(sku);
                if (mReady && details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(connection(), mReady ? found : null);
    }

    public BillingResult launchBillingFlow(final Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return connection();
        }
        final SkuDetails details = params.skuDetails;
        final int state;
        synchronized (BillingClient.class) {
            for (Purchase owned : sOwned.values()) {
                if (owned.getProducts().contains(details.getSku())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
                }
            }
            state = sNextPurchaseState;
            sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "left unpaid"), null);
                } else {
                    Purchase purchase = buy(activity.getPackageName(), details.getSku(), state);
                    mListener.onPurchasesUpdated(connection(), Collections.singletonList(purchase));
                }
            }
        });
        return connection();
    }

    private static synchronized Purchase buy(String packageName, String productId, int state) {
        sLastPurchaseTime = Math.max(System.currentTimeMillis(), sLastPurchaseTime + 1);
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.3300-0000-0000-" + (++sOrders))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", sLastPurchaseTime)
                    .put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false).toString());
            sOwned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Purchase owned = sOwned.get(params.purchaseToken);
            if (mReady && owned != null) {
                try {
                    JSONObject json = new JSONObject(owned.getOriginalJson()).put("acknowledged", true);
                    sOwned.put(params.purchaseToken, new Purchase(json.toString()));
                    code = BillingResponseCode.OK;
                } catch (JSONException e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(mReady ? result(code, "") : connection());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = mReady && sOwned.remove(params.purchaseToken) != null;
        }
        BillingResult answer = !mReady ? connection()
                : result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        listener.onConsumeResponse(answer, params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase owned : sOwned.values()) {
                SkuDetails details = sProducts.get(owned.getProducts().get(0));
                if (details != null && details.getType().equals(params.productType)) {
                    found.add(owned);
                }
            }
        }
        // When disconnected, the listener gets a null list here, whereas the library passes a
        // non-null, empty list.
        listener.onQueryPurchasesResponse(connection(), mReady ? found : null);
    }
}
