package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (Firebase is not rebuilt here). It keeps the application context.
 */
public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /**
     * Needs no Firebase options from resources, unlike Firebase, which returns null when they are
     * missing.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
