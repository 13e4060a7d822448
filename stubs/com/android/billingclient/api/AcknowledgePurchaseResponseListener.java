/* Stand-in for Google Play Billing (com.android.billingclient.api); Google Play's billing service is not rebuilt: see BillingClient. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
