package com.norremex.httpclient;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app, built on the application context so that it
 * outlives the screens that use it.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton instance;
    private final RequestQueue requestQueue;

    private RequestQueueSingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request carrying this tag. Their listeners are not called.
     */
    public void cancelPendingRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
