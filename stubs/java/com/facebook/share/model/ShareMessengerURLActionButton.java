package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's Messenger URL button (a sign-in and social service, not rebuilt
 * here): its title and URL, kept as text.
 */
public final class ShareMessengerURLActionButton {
    private final String text;

    private ShareMessengerURLActionButton(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String title;
        private Uri url;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return new ShareMessengerURLActionButton(title + " " + url);
        }
    }
}
