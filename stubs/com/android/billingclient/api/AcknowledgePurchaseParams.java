/* Stand-in for Google Play Billing (com.android.billingclient.api); Google Play's billing service is not rebuilt: see BillingClient. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing, which throws when no token is set, this stub builds with a missing
         * token.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
