package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Open Graph action (a sign-in and social service, not rebuilt
 * here): its type and objects, kept as text.
 */
public final class ShareOpenGraphAction {
    private final String text;

    private ShareOpenGraphAction(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType + " " + objects);
        }
    }
}
