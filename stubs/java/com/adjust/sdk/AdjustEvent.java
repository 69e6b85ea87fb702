/*
 * Keeps the event only as printable text; unlike Adjust's SDK, it validates nothing.
 */
package com.adjust.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the Adjust SDK's event. It prints as its token, revenue and callback parameters.
 */
public class AdjustEvent {
    private final String mEventToken;
    private final JSONObject mCallbackParameters = new JSONObject();
    private String mRevenue = "";

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = ", revenue " + revenue + " " + currency;
    }

    public void addCallbackParameter(String key, String value) {
        try {
            mCallbackParameters.put(key, value);
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return mEventToken + mRevenue + ", " + mCallbackParameters;
    }
}
