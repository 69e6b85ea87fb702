/*
 * Bridges Tapjoy placements to the mediation interstitial custom event. loadInterstitial validates
 * the placement name and, if the Tapjoy SDK is not connected, connects it first. It then creates a
 * placement that reports to this object and requests its content. The placement callbacks turn
 * request results and content show and dismiss into interstitial callbacks, and showInterstitial
 * shows the stored placement only when its content is ready.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Map;

public class TapjoyInterstitial extends DGAdInterstitialCustomEvent implements TJPlacementListener {

    public static final String PLACEMENT_NAME = "platform_placement_id";
    public static final String SDK_KEY = "platform_sdk_key";
    /**
     * Optional extra holding the debug switch as a string; it is read only when the SDK still
     * needs connecting.
     */
    public static final String DEBUG_ENABLED = "debugEnabled";

    private TJPlacement mPlacement = null;
    private Context mContext = null;

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_NAME);
    }

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        // Once a placement exists its name wins over the extras; otherwise the result is the
        // extras value or null.
        if (mPlacement != null)
            return mPlacement.getName();
        if (serverExtras.containsKey(PLACEMENT_NAME))
            return (String) serverExtras.get(PLACEMENT_NAME);
        return null;
    }

    @Override
    public void loadInterstitial(Context context,
                                 DGAdInterstitialCustomEventListener customEventListener,
                                 Map<String, Object> localExtras) {

        // Stored before validation so the null-context log below can check it.
        mContext = context;
        setAdListener(customEventListener);

        if (context == null || !extrasAreValid(localExtras)) {
            if (mContext == null)
                DGAdLog.e("TapjoyInterstitial context is null!");
            if (!extrasAreValid(localExtras))
                DGAdLog.e("TapjoyInterstitial extras invalid:%s", localExtras.toString());
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementName = (String) localExtras.get(PLACEMENT_NAME);

        if (!Tapjoy.isConnected()) {
            if (localExtras.containsKey(DEBUG_ENABLED)) {
                // Boolean.valueOf yields true only for the string "true", ignoring case; any other
                // value turns debug off.
                Tapjoy.setDebugEnabled(Boolean.valueOf((String) localExtras.get(DEBUG_ENABLED)));
            }
            String sdkKey = (String) localExtras.get(SDK_KEY);
            if(TextUtils.isEmpty(sdkKey)) {
                // When the extras lack the key, the value DGAdUtils.getMetaData returns for
                // Tapjoy_SDKKey_ID is tried; if both are empty the load fails with INTERNAL_ERROR
                // without connecting.
                sdkKey = DGAdUtils.getMetaData(context, "Tapjoy_SDKKey_ID");
            }
            if (TextUtils.isEmpty(sdkKey)) {
                DGAdLog.e("Tapjoy is not isConnected. You must call Tapjoy.connect()!");
                getAdListener().onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                return;
            }

            DGAdLog.d("Connecting to Tapjoy via settings...");
            Tapjoy.connect(context, sdkKey, null, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    DGAdLog.d("Tapjoy connected successfully");
                    // Connecting is asynchronous, so the placement is created only from this
                    // success callback, and the return after connect keeps it from also being
                    // created below.
                    createPlacement(placementName);
                }

                @Override
                public void onConnectFailure() {
                    DGAdLog.d("Tapjoy connect failed");
                    if (getAdListener() != null)
                        getAdListener().onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                }
            });
            return;
        }
        createPlacement(placementName);
    }

    private void createPlacement(String placementName) {
        DGAdLog.d("TapjoyInterstitial placementName=%s", placementName);
        // Replaces any earlier placement; this object receives its callbacks.
        mPlacement = Tapjoy.getPlacement(placementName, this);
        mPlacement.requestContent();
    }

    @Override
    public void showInterstitial() {
        // A missing placement or one whose content is not ready is reported as dismissed rather
        // than as a failure.
        if (mPlacement == null || !mPlacement.isContentReady()) {
            if (mPlacement == null)
                DGAdLog.e("mPlacement is null!");
            else
                DGAdLog.e("mPlacement is not Ready!");
            if (getAdListener() != null)
                getAdListener().onInterstitialDismissed();
            return;
        }
        mPlacement.showContent();
    }

    @Override
    public void onInvalidate() {
        // Only the listener is dropped; the placement stays, and its later callbacks are discarded
        // by the null checks.
        setAdListener(null);
    }

    // placement delegate callbacks
    @Override
    public void onRequestSuccess(TJPlacement placement) {
        if (getAdListener() != null) {
            // A successful request with no content available is reported as NO_FILL.
            if (placement.isContentAvailable())
                getAdListener().onInterstitialLoaded();
            else
                getAdListener().onInterstitialFailed(DGAdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        // Every request failure maps to NO_CONNECTION, whatever the TJError says.
        if (getAdListener() != null)
            getAdListener().onInterstitialFailed(DGAdErrorCode.NO_CONNECTION);
    }

    /**
     * Content readiness is not reported here; showInterstitial checks isContentReady instead.
     */
    @Override
    public void onContentReady(TJPlacement placement) {
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        if (getAdListener() != null)
            getAdListener().onInterstitialShown();
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        if (getAdListener() != null)
            getAdListener().onInterstitialDismissed();
    }

    /**
     * Purchase and reward requests from the placement are ignored.
     */
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
    }
}
