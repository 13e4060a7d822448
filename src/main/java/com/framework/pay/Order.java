package com.framework.pay;

import org.json.JSONObject;

/**
 * A paid purchase kept by OrderSystem.
 */
public class Order {

    /**
     * Kept as ints in the saved JSON, so changing these values misreads the orders already kept.
     */
    public static final int STATUS_PAID = 0;
    public static final int STATUS_COMPLETED = 1;

    /** The purchase JSON, with developerPayload where its product is known. */
    public JSONObject purchaseData;
    /** STATUS_PAID until the game completes the purchase, then STATUS_COMPLETED. */
    public int status;
    /** Whether the order went up to the pay server. */
    public boolean uploaded;

    /**
     * Package-private: orders are built only within com.framework.pay.
     */
    Order(JSONObject purchaseData, int status, boolean uploaded) {
        this.purchaseData = purchaseData;
        this.status = status;
        this.uploaded = uploaded;
    }
}
