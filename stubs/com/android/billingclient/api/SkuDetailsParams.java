/* Stand-in for Google Play Billing (com.android.billingclient.api); Google Play's billing service is not rebuilt: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    List<String> skus;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            mParams.type = type;
            return this;
        }

        /**
         * Unlike the library, unset fields pass unchecked.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
