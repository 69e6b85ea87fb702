/*
 * Gives every DGAdLifecycleListener callback an empty body, so a subclass overrides only the
 * callbacks it needs and inherits no-ops for the rest.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A lifecycle listener that does nothing, for subclasses that need only some of the callbacks.
 */
public class DGAdLifecycleListenerDef implements DGAdLifecycleManager.DGAdLifecycleListener {

    @Override
    public void onCreate(@NonNull Activity activity) {}

    @Override
    public void onStart(@NonNull Activity activity) {}

    @Override
    public void onResume(@NonNull Activity activity) {}

    @Override
    public void onPause(@NonNull Activity activity) {}

    @Override
    public void onStop(@NonNull Activity activity) {}

    @Override
    public void onDestroy(@NonNull Activity activity) {}

    @Override
    public void onRestart(@NonNull Activity activity) {}

    @Override
    public boolean onBackPressed(@NonNull Activity activity) {
        // False means the press was not handled, and the manager ORs the results, so this default
        // never makes its onBackPressed report true.
        return false;
    }
}
