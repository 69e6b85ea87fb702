package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's Open Graph share content (a sign-in and social service, not
 * rebuilt here). Its text (action and preview property) is what a post id is made from.
 */
public final class ShareOpenGraphContent {
    private final String text;

    private ShareOpenGraphContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(action + " " + previewPropertyName);
        }
    }
}
