package com.ixnotia.admediation.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the mediation. The first call must give a context; later calls
 * may pass null and get the same instance.
 */
public class DGAdNetwork {
    private static DGAdNetwork mInstance = null;
    private final RequestQueue mRequestQueue;

    private DGAdNetwork(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DGAdNetwork getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DGAdNetwork(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
