package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play billing's client (the Play Store is not rebuilt here). It answers
 * unpaid: billing is unavailable, so it is never ready, every call answers SERVICE_DISCONNECTED
 * and nothing is owned. Answers to listeners are posted to the main looper, as the library does.
 */
public class BillingClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Response codes. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    /** Item types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
            }
        });
    }

    public void endConnection() {
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.SERVICE_DISCONNECTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResponse.SERVICE_DISCONNECTED, purchaseToken);
            }
        });
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
