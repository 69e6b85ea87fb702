/*
 * Exposes in-app purchases to Unity through static methods that forward to DDIap, and reports
 * DDIap's results through UnityMessenger. onCreate sets mInited and registers the DDIap callback.
 * Before that, purchase and subscription report failure at once, the queries return false or "[]",
 * and restore, validate and onResume do nothing. Actions are posted to Utils.getHandler(), so
 * mInited is checked when they run. purchase and subscription show a progress indicator through
 * DDJni, which the finished or failed callback dismisses.
 */
package com.dralerix.diguo.template;

import com.android.billingclient.api.Purchase;
import com.bigcake.android.funmatch.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityIap {
    private boolean mInited = false;
    /**
     * Set by the first onSubscriptions callback, whether or not any subscriptions came back.
     * isSubscriptionInited therefore tells Unity that a subscription result has arrived at least
     * once.
     */
    private boolean mSubsInited = false;

    private UnityIap() {
    }

    public static final UnityIap getInstance() {
        return SingletonUnityIap.INSTANCE;
    }

    public static boolean isIAPNoAD() {
        if (!getInstance().mInited) return false;
        return DDIap.getInstance().isNoAD();
    }

    public static boolean isIAPSupported() {
        if (!getInstance().mInited) return false;
        return DDIap.getInstance().isBillingSupported();
    }

    public static boolean isSubscriptionInited() {
        if (!getInstance().mInited) return false;
        return getInstance().mSubsInited;
    }

    /**
     * Parses each purchase's original JSON into one element of the array. An element that fails to
     * parse is left out, and no purchases gives "[]".
     */
    public static String getSubscriptions() {
        if (!getInstance().mInited) return "[]";
        Purchase[] ps = DDIap.getInstance().getSubscriptions();
        if (ps != null && ps.length > 0) {
            JSONArray array = new JSONArray();
            for (Purchase purchase : ps) {
                try {
                    array.put(new JSONObject(purchase.getOriginalJson()));
                } catch (JSONException e) {
                }
            }
            return array.toString();
        }
        return "[]";
    }

    public static void purchase(final String sku) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) {
                    UnityMessenger.onProductPurchaseFailed(sku);
                    return;
                }
                // The progress indicator shown here is dismissed by onIabPurchaseFinished or
                // onIabPurchaseFailed.
                DDJni.showProgress(Utils.getActivity().getString(R.string.tip_waiting));
                DDIap.getInstance().purchase(sku);
            }
        });
    }

    public static void subscription(final String sku) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) {
                    UnityMessenger.onProductPurchaseFailed(sku);
                    return;
                }
                // The progress indicator shown here is dismissed by onIabPurchaseFinished or
                // onIabPurchaseFailed.
                DDJni.showProgress(Utils.getActivity().getString(R.string.tip_waiting));
                DDIap.getInstance().subscription(sku);
            }
        });
    }

    public static void restore() {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                DDIap.getInstance().restore();
            }
        });
    }

    public static void validate(final String sku) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                DDIap.getInstance().validate(sku);
            }
        });
    }

    public void onCreate(String base64EncodedPublicKey, List<String> skus) {
        // mInited is set before DDIap.onCreate, so posted actions are accepted from this point on.
        mInited = true;
        DDIap.getInstance().onCreate(base64EncodedPublicKey, new DDIapCallback() {
            @Override
            public void onIabPurchaseFinished(final Purchase purchase) {
                DDJni.dismissProgress();
                // The game handler learns the SKU before Unity receives the full purchase JSON.
                PubShareService.getInstance().getGameHandler().onIabPurchaseFinished(purchase.getSku());
                UnityMessenger.onProductPurchaseSucceeded(purchase.getOriginalJson());
            }

            @Override
            public void onIabPurchaseFailed(String sku, String msg) {
                DDJni.dismissProgress();
                UnityMessenger.onProductPurchaseFailed(sku);
            }

            @Override
            public void onIabValidateSucceeded(String sku) {
                UnityMessenger.onProductValidateSucceeded(sku);
            }

            @Override
            public void onSubscriptions(Purchase[] purchases) {
                mSubsInited = true;
                // A null or empty purchase list reaches Unity as null, whereas getSubscriptions
                // returns "[]" for the same case.
                if (purchases != null && purchases.length > 0) {
                    JSONArray array = new JSONArray();
                    for (Purchase purchase : purchases) {
                        try {
                            array.put(new JSONObject(purchase.getOriginalJson()));
                        } catch (JSONException e) {
                        }
                    }
                    UnityMessenger.onSubscriptions(array);
                } else {
                    UnityMessenger.onSubscriptions(null);
                }
            }
        }, skus);
    }

    public void onResume() {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                DDIap.getInstance().onResume();
            }
        });
    }

    /**
     * Holder class whose INSTANCE is created on the first getInstance call.
     */
    private static class SingletonUnityIap {
        private static final UnityIap INSTANCE = new UnityIap();
    }
}
