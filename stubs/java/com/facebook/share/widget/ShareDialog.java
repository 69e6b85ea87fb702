package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphContent;

/**
 * Stand-in for the Facebook SDK's share dialog (a sign-in and social service, not rebuilt here).
 * A share completes at once: the registered callback gets a post id made from the content, posted
 * to the main looper.
 */
public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareOpenGraphContent content, Mode mode) {
        final Sharer.Result result = new Sharer.Result(Integer.toHexString(content.toString().hashCode()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != callback) {
                callback.onSuccess(result);
            }
        });
    }
}
