package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareMessengerGenericTemplateContent;

/**
 * Stand-in for the Facebook SDK's Messenger dialog (a sign-in and social service, not rebuilt here).
 * Showing it prints what would be sent; it reports to no callback.
 */
public class MessageDialog {

    public static void show(Activity activity, ShareMessengerGenericTemplateContent content) {
        System.out.println("facebook: MessageDialog.show(" + content + ")");
    }
}
