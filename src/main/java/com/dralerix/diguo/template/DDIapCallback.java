package com.dralerix.diguo.template;

import com.android.billingclient.api.Purchase;

/**
 * What DDIap reports, on the main thread. Every purchase or subscription ends in exactly one of
 * onIabPurchaseFinished and onIabPurchaseFailed.
 */
public interface DDIapCallback {
    void onIabPurchaseFinished(Purchase purchase);

    void onIabPurchaseFailed(String sku, String msg);

    void onIabValidateSucceeded(String sku);

    /**
     * The active subscriptions, or null when there are none.
     */
    void onSubscriptions(Purchase[] purchases);
}
