package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's deferred app link data (a sign-in and social service, not rebuilt
 * here). There is never a deferred app link: the fetch answers null on the main looper, and no
 * instance is made.
 */
public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
    }

    public String getPromotionCode() {
        return null;
    }
}
