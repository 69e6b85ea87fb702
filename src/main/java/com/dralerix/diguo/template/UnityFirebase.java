/*
 * Sets up Firebase, logs analytics events, builds dynamic links and keeps a record of received
 * dynamic links in SharedPreferences. The record is one JSON object that maps each link to 2. It
 * is stored under kLinks in a preferences file also named kLinks. handleDynamicLink adds to it,
 * getDynamicLinks reads it and removeDynamicLink deletes from it; each reads the whole object and
 * writes it back whole. initFirebase has to run before the other methods, since they rely on the
 * default FirebaseApp or on the analytics instance that initFirebase sets.
 */
package com.dralerix.diguo.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFirebase {
    /**
     * Used both as the preferences file name and as the key of the single JSON string stored in
     * that file.
     */
    private static final String kLinks = "UnityFirebase_dynamicLinks";
    private FirebaseAnalytics mFirebaseAnalytics;

    public static final UnityFirebase getInstance() {
        return SingletonUnityFirebase.INSTANCE;
    }

    public void initFirebase() {
        FirebaseApp.initializeApp(Utils.getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getActivity());
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Returns null when nothing is stored, when the text is two characters or fewer (such as
     * "{}"), or when it fails to parse. Callers treat null as no recorded links.
     */
    public static JSONObject getDynamicLinksJsonObject() {
        SharedPreferences linkSharedPreferences = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(kLinks, Context.MODE_PRIVATE);
        String json = linkSharedPreferences.getString(kLinks, null);
        JSONObject object = null;
        if (json != null && json.length() > 2) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
            }
        }
        return object;
    }

	public static void handleDynamicLink(PendingDynamicLinkData data) {
		// A null data is ignored, and nothing is reported.
		if (data == null) return;
		String link = data.getLink().toString();
        // Every received link is reported to Unity, even one already recorded; only a link not yet
        // in the record is written back.
        UnityMessenger.onFirebaseDynamicLink(2L, link);
        JSONObject object = getDynamicLinksJsonObject();
        if (object == null || !object.has(link)) {
            if (object == null) object = new JSONObject();
            try {
                object.put(link, 2);
                SharedPreferences linkSharedPreferences = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(kLinks, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = linkSharedPreferences.edit();
                // Clearing before putting leaves kLinks as the only entry in the file. commit
                // writes synchronously, so a read that follows sees the new object.
                editor.clear();
                editor.putString(kLinks, object.toString());
                editor.commit();
            } catch (JSONException e) {
            }
        }
	}

    /**
     * Returns the long link at once. When shortLink is true, the short form arrives later through
     * onFirebaseShortUrl, which gets null if shortening fails.
     */
    public static String buildLink(String link, String domain, String iosBundleId,String androidPackageName, boolean shortLink) {
        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidPackageName).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(iosBundleId).build());
        if (shortLink) {
            dynamicLinkBuilder.buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                // Short link created
                                UnityMessenger.onFirebaseShortUrl(task.getResult().getShortLink().toString());
                            } else {
                                UnityMessenger.onFirebaseShortUrl(null);
                            }
                        }
                    });
        }
        return dynamicLinkBuilder.buildDynamicLink().getUri().toString();
    }

    /**
     * Returns "{}" when no valid record is stored.
     */
    public static String getDynamicLinks() {
        JSONObject object = getDynamicLinksJsonObject();
        if (object == null) return "{}";
        return object.toString();
    }

    /**
     * Does nothing when no record exists or the link is not in it.
     */
    public static void removeDynamicLink(String link) {
        JSONObject object = getDynamicLinksJsonObject();
        if (object == null) return;
        if (object.has(link)) {
            object.remove(link);
            SharedPreferences pref = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(kLinks, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putString(kLinks, object.toString());
            editor.commit();
        }
    }

    /**
     * Every value goes to analytics as a string; for example, {"level":3} becomes level="3". Text
     * of two characters or fewer, or text that fails to parse, gives an empty or partly filled
     * Bundle, and the event is logged anyway.
     */
    public static void analyticsLogEvent(String eventName, String paramsJson) {
        Bundle bundle = new Bundle();
        if (paramsJson != null && paramsJson.length() > 2) {
            try {
                JSONObject object = new JSONObject(paramsJson);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bundle.putString(key, object.getString(key));

                }
            } catch (JSONException e) {
            }
        }
        getInstance().getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    /**
     * Holder class whose INSTANCE is created on the first getInstance call.
     */
    private static class SingletonUnityFirebase {
        private static final UnityFirebase INSTANCE = new UnityFirebase();
    }
}
