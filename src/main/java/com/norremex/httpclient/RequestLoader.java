package com.norremex.httpclient;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends string requests through the shared queue and reports each result to handler. Every request
 * is tagged with url and has caching turned off, so each call goes to the network.
 */
public class RequestLoader implements Response.Listener<String>, Response.ErrorListener {

    private final RequestQueueSingleton requestQueueSingleton;
    private final String url;
    private static final String TAG = "RequestLoader";
    /**
     * May be null, in which case results and errors are dropped silently. It is a raw type, so
     * onSuccess accepts any object.
     */
    private final RequestCallbacks handler;

    /**
     * onErrorResponse tries these checks in order: network, then server, then timeout. The first
     * match wins.
     */
    private boolean isNetworkError(VolleyError e) {
        return (e instanceof NetworkError) || (e instanceof NoConnectionError);
    }

    private boolean isServerError(VolleyError e) {
        // AuthFailureError (HTTP 401/403 in Volley) is reported as a server error rather than
        // through a separate callback.
        return (e instanceof ServerError) || (e instanceof AuthFailureError);
    }

    private boolean isTimeoutError(VolleyError e) {
        return (e instanceof TimeoutError);
    }

    /**
     * Creates a loader for the given url
     */
    public RequestLoader(Context context, String url, RequestCallbacks handler) {
        this.handler = handler;
        this.url = url;
        requestQueueSingleton = RequestQueueSingleton.getInstance(context);
    }


    /**
     * Start the request with GET method
     */
    public void startGetRequest() {
        // This overload keeps Volley's default retry policy. The overloads that take a timeout
        // never retry.
        StringRequest rq = new StringRequest(url, this, this);
        // The tag must stay the url, because cancelRequest cancels by url. Any other pending
        // request tagged with the same url matches too.
        rq.setTag(this.url);
        rq.setShouldCache(false);
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with GET method
     *
     * @param timeout The new timeout int milliseconds
     */
    public void startGetRequest(int timeout) {
        StringRequest rq = new StringRequest(url, this, this);
        rq.setTag(this.url);
        rq.setShouldCache(false);
        // timeout is per attempt in milliseconds, and maxRetries 0 means exactly one attempt. With
        // no retry the backoff multiplier has no effect. Example: timeout 5000 gives a
        // TimeoutError after about 5 seconds.
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with GET method
     *
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     */
    public void startGetRequest(int timeout, final Request.Priority priority) {
        // Priority can only be set by overriding getPriority. The queue dispatches higher-priority
        // requests first.
        StringRequest rq = new StringRequest(url, this, this) {

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with GET method
     *
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     * @param headers  custom user headers
     */
    public void startGetRequest(int timeout, final Request.Priority priority, final Map headers) {
        StringRequest rq = new StringRequest(url, this, this) {

            @Override
            public Map getHeaders() throws AuthFailureError {
                // The map is sent as given and replaces Volley's default empty header map.
                return headers;
            }

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params custom post params
     */
    public void startPostRequest(final Map params) {
        // Volley form-encodes the getParams map as the POST body.
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map getParams() throws AuthFailureError {
                return params;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params  post params
     * @param headers request custom headers
     */
    public void startPostRequest(final Map params, final Map headers) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params  custom post params
     * @param timeout The new timeout int milliseconds
     */
    public void startPostRequest(final Map params, int timeout) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params  custom post params
     * @param timeout The new timeout int milliseconds
     * @param headers The exta headers
     */
    public void startPostRequest(final Map params, final Map headers, int timeout) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params   custom post params
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     */
    public void startPostRequest(final Map params, int timeout, final Request.Priority priority) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method
     *
     * @param params   custom post params
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     * @param headers  The request extra headers
     */
    public void startPostRequest(final Map params, final Map headers, int timeout, final Request.Priority priority) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method using json as the body to be posted
     *
     * @param json     The json body to post
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     * @param headers  The request extra headers
     */
    public void startPostRequest(final String json, final Map headers, int timeout, final Request.Priority priority) {
        StringRequest rq = new StringRequest(Request.Method.POST, url, this, this) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the string's bytes in the platform default charset without checking that
                // they are valid JSON. getBodyContentType is overridden below, so the body is not
                // form-encoded and no getParams override is needed.
                return json.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        rq.setTag(this.url);
        rq.setShouldCache(false);
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with POST method using json as the body to be posted
     *
     * @param shouldCache Ignored, the request is never cached
     * @param json     The json body to post
     * @param timeout  The new timeout int milliseconds
     * @param priority The priority of the request
     * @param headers  The request extra headers
     */
    public void startPostRequest(boolean shouldCache, final String json, final Map headers, int timeout, final Request.Priority priority) {
        // shouldCache is never read, and caching is always off.
        JSONObject obj = null;
        try {
            // If the JSON is invalid, nothing is queued and the handler gets onUnknownError.
            obj = new JSONObject(json);
            JsonObjectRequest rq = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response is turned back into a String so handlers see the same type as
                    // in the other overloads. Its formatting and whitespace may differ from the
                    // server's text.
                    RequestLoader.this.onResponse(response.toString());
                }
            }, this  ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }
            };
            rq.setTag(this.url);
            rq.setShouldCache(false);
            rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.requestQueueSingleton.addToRequestQueue(rq);
        } catch (JSONException e) {
            onErrorResponse(new ParseError(e));
        }

    }

    /**
     * public method to cancel a request
     */
    public void cancelRequest() {
        // This matches every pending request tagged with this url, including requests from other
        // loaders that use the same url.
        this.requestQueueSingleton.cancelPendingRequest(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResponse(String response) {

        if (this.handler != null) {
            this.handler.onSuccess(response);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // networkResponse is null for timeouts and connection failures. The exception that causes
        // is swallowed here, so the error is still classified below.
        try {
            // The body is decoded as UTF-8 only for logging and is not passed to the handler.
            String jsonError = new String(error.networkResponse.data, "UTF-8");
            Log.d(TAG, jsonError);
        } catch (Exception e) {
            // no response body to log
        }
        if (this.handler != null) {
            if (isNetworkError(error)) {
                this.handler.onNetworkError(error.getMessage());
            } else if (isServerError(error)) {
                this.handler.onServerError(error.getMessage());
            } else if(isTimeoutError(error)){
                this.handler.onTimeoutError(error.getMessage());
            } else {
                // This covers parse errors and any other VolleyError subclass not matched above.
                this.handler.onUnknownError(error.getMessage());
            }
        }
    }


}
