package com.framework.pay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the owned, paid purchases of one product type; type names the query that asked.
 */
public interface TPPurchasesResponseListener {
    /**
     * type says which query answered, so one listener can serve more than one query.
     */
    void onTPQueryPurchasesResponse(List<Purchase> purchaseList, String type);
}
