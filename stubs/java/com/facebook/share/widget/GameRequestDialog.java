package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog (a sign-in and social service, not rebuilt
 * here). A request completes at once: the registered callback gets a request id made from the
 * content and the recipients as given (none for a filter request), posted to the main looper.
 */
public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        private Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final Result result = new Result(Integer.toHexString(content.toString().hashCode()), content.getRecipients());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != callback) {
                callback.onSuccess(result);
            }
        });
    }
}
