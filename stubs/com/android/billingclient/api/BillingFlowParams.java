/* Stand-in for Google Play Billing (com.android.billingclient.api); Google Play's billing service is not rebuilt: see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.skuDetails = skuDetails;
            return this;
        }

        /**
         * Returns one shared instance, unlike the library.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }
}
