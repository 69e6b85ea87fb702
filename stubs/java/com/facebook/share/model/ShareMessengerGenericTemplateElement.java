package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's Messenger template element (a sign-in and social service, not
 * rebuilt here): its texts, image and button, kept as text.
 */
public final class ShareMessengerGenericTemplateElement {
    private final String text;

    private ShareMessengerGenericTemplateElement(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String title;
        private String subtitle;
        private Uri imageUrl;
        private ShareMessengerURLActionButton button;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setButton(ShareMessengerURLActionButton button) {
            this.button = button;
            return this;
        }

        public ShareMessengerGenericTemplateElement build() {
            // Only this joined text is kept, and an unset field shows as "null". The SDK's element
            // instead keeps each field, with a getter for each.
            return new ShareMessengerGenericTemplateElement(title + " / " + subtitle + " / " + imageUrl + " / " + button);
        }
    }
}
