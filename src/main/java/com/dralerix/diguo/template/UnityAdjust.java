/*
 * Provides static entry points that forward Adjust SDK calls: the advertising id is read directly,
 * while each tracking call builds an AdjustEvent and posts the work to the handler from Utils. The
 * three tracking variants differ only in what they add before trackEvent: nothing, a revenue
 * amount and currency, or callback parameters parsed from a JSON object string.
 */
package com.dralerix.diguo.template;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdjust {
    public static String adjustGetAdid() {
        return Adjust.getAdid();
    }

    public static void adjustTrackEvent(final String token) {
        // token is captured as final so the posted Runnable can build the event later on the
        // handler's thread.
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(token);
                Adjust.trackEvent(event);
            }
        });
    }

    public static void adjustTrackEventRevenue(final String token, final double amount, final String currency) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(token);
                event.setRevenue(amount, currency);

                Adjust.trackEvent(event);
            }
        });
    }

    public static void adjustTrackEventCallback(final String token, final String callbackParameters) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(token);
                // Strings of two characters or fewer, such as "{}", are skipped because they
                // cannot hold a key; null skips parsing as well.
                if (null != callbackParameters && callbackParameters.length() > 2) {
                    try {
                        JSONObject cbParams = new JSONObject(callbackParameters);

                        for (Iterator<String> keys = cbParams.keys(); keys.hasNext();) {
                            String key = keys.next();
                            // Each value is read back as a string, whatever its JSON type, because
                            // callback parameters are string pairs.
                            String value = cbParams.getString(key);

                            event.addCallbackParameter(key, value);
                        }
                    } catch (JSONException e) {
                    }
                }
                // Runs even after a JSON parse failure, so the event is still tracked, keeping any
                // parameters added before the failure.
                Adjust.trackEvent(event);
            }
        });
    }
}
