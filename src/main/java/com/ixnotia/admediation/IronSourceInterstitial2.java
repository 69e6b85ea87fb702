/*
 * Bridges ironSource demand-only interstitials to the mediation interstitial custom event, keyed
 * by one instance id. loadInterstitial sets GDPR consent and validates the extras. It then
 * initializes the SDK through DGIronSource if it is not yet inited, registers this object as the
 * listener for its instance id and requests a load. SDK callbacks carry an instance id and are
 * dropped unless it matches mInstanceId.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.ArrayList;
import java.util.Map;

public class IronSourceInterstitial2 extends DGAdInterstitialCustomEvent implements ISDemandOnlyInterstitialListener {
    /**
     * Set by sdkPlacementId or loadInterstitial, and used for every SDK call and callback filter.
     */
    private String mInstanceId = null;

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if (mInstanceId == null || mInstanceId.isEmpty())
            mInstanceId = DGIronSource.getInstanceId(serverExtras);
        return mInstanceId;
    }

    @Override
    public void loadInterstitial(Context context,
                                 DGAdInterstitialCustomEventListener customEventListener,
                                 Map<String, Object> localExtras) {

        setAdListener(customEventListener);

        // Called on every load, before validation, so consent is applied even when this load then
        // fails.
        DGIronSource.initGDPRConsent();

        if (context == null || !DGIronSource.validateInterstitial(localExtras)) {
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mInstanceId = DGIronSource.getInstanceId(localExtras);

        if (!DGIronSource.isInterstitialInited()) {
            String appKey = DGIronSource.getAppKey(localExtras);
            ArrayList<String> instanceIds = DGIronSource.getInstanceIds(localExtras);
            // The context is cast to Activity, so any other Context type throws ClassCastException
            // here; every instance id from the extras goes to initialization, not only this one.
            DGIronSource.initInterstitial((Activity) context, appKey, instanceIds);
        }

        // The listener is registered before the load so the ready or failed callback for this id
        // reaches this adapter.
        DGIronSource.getInstance().setInterstitialListener(mInstanceId, this);
        DGIronSource.getInstance().loadInterstitial(mInstanceId);
    }

    @Override
    public void showInterstitial() {
        // A missing id or an ad that is not ready is reported as dismissed, not as a failure.
        if (mInstanceId == null || !IronSource.isISDemandOnlyInterstitialReady(mInstanceId)) {
            if (mInstanceId == null)
                DGAdLog.e("IronSource mInstanceId is null!");
            else
                DGAdLog.e("IronSource interstitial2(%s) is not Ready!", mInstanceId);
            if (getAdListener() != null)
                getAdListener().onInterstitialDismissed();
            return;
        }

        // Registered again right before showing so the show callbacks for this id route to this
        // adapter.
        DGIronSource.getInstance().setInterstitialListener(mInstanceId, this);
        IronSource.showISDemandOnlyInterstitial(mInstanceId);
    }

    @Override
    public void onInvalidate() {
        DGIronSource.getInstance().removeInterstitialListener(mInstanceId, this);
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        // Callbacks for other instance ids are ignored.
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialLoaded();
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialFailed(ConvertError.fromIronSource(ironSourceError.getErrorCode()));
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialDismissed();
    }

    /**
     * Opening is not reported; onInterstitialAdShowSucceeded reports the shown event instead.
     */
    @Override
    public void onInterstitialAdOpened(String instanceId) {

    }

    @Override
    public void onInterstitialAdShowSucceeded(String instanceId) {
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialShown();
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        // A failed show is reported to the mediation layer as a dismissal.
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialDismissed();
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        if (!instanceId.equals(mInstanceId))
            return;

        if (getAdListener() != null)
            getAdListener().onInterstitialClicked();
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
