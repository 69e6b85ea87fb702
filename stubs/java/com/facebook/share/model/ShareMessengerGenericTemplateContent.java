package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's Messenger template content (a sign-in and social service, not
 * rebuilt here): the page and the element, kept as text.
 */
public final class ShareMessengerGenericTemplateContent {
    private final String text;

    private ShareMessengerGenericTemplateContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String pageId;
        private ShareMessengerGenericTemplateElement element;

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            this.element = element;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return new ShareMessengerGenericTemplateContent(pageId + " " + element);
        }
    }
}
