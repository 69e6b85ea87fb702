package com.dralerix.diguo.template;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixnotia.android.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing. An in-app item whose sku is not in the non-consumed list is consumed once
 * the game has it; listed skus and subscriptions are kept. Owning any item or subscription means no
 * ads, as the game handler treats every purchase. Every purchase or subscription ends in exactly
 * one callback.
 */
public class DDIap implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    private DDIapCallback mCallback;
    private List<String> mNonConsumedSkus;
    private boolean mSupported = false;
    // The flow in progress: its sku (null when none) and whether it is a subscription.
    private String mPurchasingSku;
    private boolean mPurchasingSubs;
    private List<Purchase> mOwned = new ArrayList<Purchase>();
    private List<Purchase> mSubscriptions = new ArrayList<Purchase>();

    private DDIap() {
    }

    public static DDIap getInstance() {
        return SingletonDDIap.INSTANCE;
    }

    /**
     * Connects to Google Play, then reports the subscriptions, an empty list when billing is
     * unavailable. The public key is not used: the purchases come from the billing library itself.
     * A null sku list means every in-app item is consumed.
     */
    public void onCreate(String base64EncodedPublicKey, DDIapCallback cb, List<String> nonConsumedSkus) {
        mCallback = cb;
        mNonConsumedSkus = nonConsumedSkus;
        mBillingClient = BillingClient.newBuilder(Utils.getActivity()).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mSupported = responseCode == BillingResponse.OK;
                queryOwned();
                mCallback.onSubscriptions(getSubscriptions());
            }

            @Override
            public void onBillingServiceDisconnected() {
                mSupported = false;
            }
        });
    }

    public boolean isNoAD() {
        return !mOwned.isEmpty() || !mSubscriptions.isEmpty();
    }

    public boolean isBillingSupported() {
        return mSupported;
    }

    public Purchase[] getSubscriptions() {
        return mSubscriptions.isEmpty() ? null : mSubscriptions.toArray(new Purchase[0]);
    }

    public void purchase(String sku) {
        launch(sku, false);
    }

    public void subscription(String sku) {
        launch(sku, true);
    }

    /**
     * Hands every owned in-app item to the game again, then reports the subscriptions.
     */
    public void restore() {
        queryOwned();
        for (Purchase purchase : new ArrayList<Purchase>(mOwned)) {
            deliver(purchase, false);
        }
        mCallback.onSubscriptions(getSubscriptions());
    }

    /**
     * Answers only when the sku is owned.
     */
    public void validate(String sku) {
        queryOwned();
        List<Purchase> owned = new ArrayList<Purchase>(mOwned);
        owned.addAll(mSubscriptions);
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                mCallback.onIabValidateSucceeded(sku);
                return;
            }
        }
    }

    public void onResume() {
        queryOwned();
    }

    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mSupported = false;
    }

    /**
     * The billing library handles its own activity results, so nothing is left to do here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The end of a flow, or items bought outside the game. The flow's sku fails unless it is among
     * the purchases.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        String sku = mPurchasingSku;
        boolean subs = sku != null && mPurchasingSubs;
        mPurchasingSku = null;
        if (responseCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(sku)) {
                    sku = null;
                }
                deliver(purchase, subs);
            }
            queryOwned();
            if (subs) {
                mCallback.onSubscriptions(getSubscriptions());
            }
        }
        if (sku != null) {
            mCallback.onIabPurchaseFailed(sku, "billing response " + responseCode);
        }
    }

    private void launch(String sku, boolean subs) {
        if (!mSupported) {
            new AlertDialog.Builder(Utils.getActivity())
                    .setTitle(Res.string.dlg_iab_notice)
                    .setMessage(Res.string.dlg_iab_not_support)
                    .setPositiveButton(Res.string.dlg_iab_ok, null)
                    .show();
            mCallback.onIabPurchaseFailed(sku, "billing unavailable");
            return;
        }
        if (mPurchasingSku != null) {
            mCallback.onIabPurchaseFailed(sku, "another purchase is in progress");
            return;
        }
        mPurchasingSku = sku;
        mPurchasingSubs = subs;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku)
                .setType(subs ? SkuType.SUBS : SkuType.INAPP).build();
        int responseCode = mBillingClient.launchBillingFlow(Utils.getActivity(), params);
        // The listener may already have answered a failed launch.
        if (responseCode != BillingResponse.OK && sku.equals(mPurchasingSku)) {
            mPurchasingSku = null;
            mCallback.onIabPurchaseFailed(sku, "billing response " + responseCode);
        }
    }

    private void deliver(Purchase purchase, boolean subscription) {
        mCallback.onIabPurchaseFinished(purchase);
        if (!subscription && (mNonConsumedSkus == null || !mNonConsumedSkus.contains(purchase.getSku()))) {
            mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {
                    queryOwned();
                }
            });
        }
    }

    private void queryOwned() {
        mOwned = query(SkuType.INAPP);
        mSubscriptions = query(SkuType.SUBS);
    }

    private List<Purchase> query(String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        if (mSupported) {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
            if (result.getResponseCode() == BillingResponse.OK && result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        return purchases;
    }

    private static class SingletonDDIap {
        private static final DDIap INSTANCE = new DDIap();
    }
}
