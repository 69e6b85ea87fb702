/*
 * Its builder drops sku and type, unlike Play billing's.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Google Play billing's purchase flow parameters.
 */
public class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
