/*
 * Keeps one process-wide list of weakly held listeners and forwards each activity lifecycle call,
 * and the back press, to every listener still alive. Adding, removing and taking a snapshot are
 * synchronized on the singleton. Each dispatch iterates a fresh snapshot built by listeners() and
 * holds no lock while callbacks run. Entries whose listener was collected are skipped on dispatch
 * but removed from the list only by removeListener.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes the host activity's lifecycle on to the parts of the mediation that registered. Listeners
 * are held weakly (each registrant keeps its own), and every call goes over a copy of the list, so
 * a listener may add or remove listeners while it is called.
 */
public class DGAdLifecycleManager {

    public interface DGAdLifecycleListener {
        void onCreate(@NonNull Activity activity);

        void onStart(@NonNull Activity activity);

        void onResume(@NonNull Activity activity);

        void onPause(@NonNull Activity activity);

        void onStop(@NonNull Activity activity);

        void onDestroy(@NonNull Activity activity);

        void onRestart(@NonNull Activity activity);

        /**
         * True when the listener handled the back press.
         */
        boolean onBackPressed(@NonNull Activity activity);
    }

    private static DGAdLifecycleManager mInstance = null;
    /**
     * Weak references mean registering does not keep a listener alive; a listener with no other
     * strong reference may stop receiving calls at any time.
     */
    private final List<WeakReference<DGAdLifecycleListener>> mListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdLifecycleManager();
        }
        return mInstance;
    }

    public synchronized void addListener(DGAdLifecycleListener listener) {
        // The duplicate check compares live listeners with equals, so a listener registered twice
        // gets one entry and is called once per event.
        if (listener != null && !listeners().contains(listener)) {
            mListeners.add(new WeakReference<>(listener));
        }
    }

    public synchronized void removeListener(DGAdLifecycleListener listener) {
        // Walking backwards means removing index i does not shift the entries still to be visited;
        // cleared references are dropped in the same pass.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            DGAdLifecycleListener item = mListeners.get(i).get();
            // Matches by identity (==), whereas addListener's duplicate check uses equals.
            if (item == null || item == listener) {
                mListeners.remove(i);
            }
        }
    }

    private synchronized List<DGAdLifecycleListener> listeners() {
        List<DGAdLifecycleListener> result = new ArrayList<>();
        for (WeakReference<DGAdLifecycleListener> ref : mListeners) {
            DGAdLifecycleListener listener = ref.get();
            if (listener != null) {
                result.add(listener);
            }
        }
        return result;
    }

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onRestart(activity);
        }
    }

    /**
     * Every listener hears of the press; the result is true if any of them handled it.
     */
    public boolean onBackPressed(Activity activity) {
        boolean handled = false;
        for (DGAdLifecycleListener listener : listeners()) {
            // |= rather than || keeps calling the remaining listeners after one returns true; for
            // results false, true, false all three run and the answer is true.
            handled |= listener.onBackPressed(activity);
        }
        return handled;
    }
}
