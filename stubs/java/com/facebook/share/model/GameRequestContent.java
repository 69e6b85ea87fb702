package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request content (a sign-in and social service, not rebuilt
 * here). Its text (title, message, recipients, filter) is what a request id is made from.
 */
public final class GameRequestContent {
    public enum Filters { APP_USERS, APP_NON_USERS }

    private final List<String> recipients;
    private final String text;

    private GameRequestContent(List<String> recipients, String text) {
        this.recipients = recipients;
        this.text = text;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String title;
        private String message;
        private List<String> recipients = new ArrayList<>();
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(recipients, title + " " + message + " " + recipients + " " + filters);
        }
    }
}
