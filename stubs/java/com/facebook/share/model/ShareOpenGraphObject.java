package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Open Graph object (a sign-in and social service, not rebuilt
 * here): its properties, kept as text.
 */
public final class ShareOpenGraphObject {
    private final String text;

    private ShareOpenGraphObject(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(properties.toString());
        }
    }
}
