/*
 * Sends GET requests whose responses are parsed into a caller-given class by SimpleXmlRequest, and
 * hands the results to a RequestCallbacks handler. Each start method builds a SimpleXmlRequest
 * with this object as both success and error listener. It tags the request with the url, turns
 * caching off and adds it to the shared queue from RequestQueueSingleton. The timed variants also
 * set a retry policy that allows one attempt. The queue later calls onResponse or onErrorResponse,
 * which forward to the handler and sort errors into network, server, timeout and unknown.
 */
package com.norremex.httpclient;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class XmlRequestLoader<T> implements Response.Listener<T>, Response.ErrorListener {

    private final RequestQueueSingleton requestQueueSingleton;
    private final String url;
    private static final String TAG = RequestLoader.class.getSimpleName();
    /**
     * Receives all results; when null, responses and errors are dropped without notice.
     */
    private final RequestCallbacks handler;
    /**
     * Class the response is parsed into; it is passed to every SimpleXmlRequest this loader
     * builds.
     */
    private Class<T> classtype;


    /**
     * NoConnectionError extends NetworkError in Volley, so the first check on its own already
     * covers it.
     */
    private boolean isNetworkError(VolleyError e) {
        return (e instanceof NetworkError) || (e instanceof NoConnectionError);
    }

    private boolean isServerError(VolleyError e) {
        return (e instanceof ServerError) || (e instanceof AuthFailureError);
    }

    private boolean isTimeoutError(VolleyError e){
        return (e instanceof TimeoutError);
    }

    /**
     * Creates a loader for the given url, parsing the response into classtype
     */
    public XmlRequestLoader(Context context, String url, Class<T> classtype, RequestCallbacks handler) {
        this.handler = handler;
        this.url = url;
        this.classtype = classtype;
        this.requestQueueSingleton = RequestQueueSingleton.getInstance(context);
    }


    /**
     * Start the request with GET method
     */
    public void startGetRequest() {
        SimpleXmlRequest<T> rq = new SimpleXmlRequest(Request.Method.GET, url, classtype, this, this);
        // cancelRequest passes the url to cancelPendingRequest, so this tag and that argument must
        // stay the same value.
        rq.setTag(this.url);
        // With caching off, each start method goes to the network instead of returning a stored
        // response.
        rq.setShouldCache(false);
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with GET method
     * @param timeout The new timeout int milliseconds
     *
     */
    public void startGetRequest(int timeout) {
        SimpleXmlRequest<T> rq = new SimpleXmlRequest(Request.Method.GET, url, classtype, this, this);
        rq.setTag(this.url);
        rq.setShouldCache(false);
        // Zero retries means a single attempt, so the backoff multiplier has no effect. With
        // timeout 5000, the request fails after 5000 ms with a TimeoutError, which reaches
        // onTimeoutError.
        rq.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueueSingleton.addToRequestQueue(rq);
    }

    /**
     * Start the request with GET method
     * @param timeout The new timeout int milliseconds
     * @param priority The priority of the request
     *
     */
    public void startGetRequest(int timeout,final Request.Priority priority) {
        SimpleXmlRequest<T> rq = new SimpleXmlRequest<T>(Request.Method.GET, url, classtype, this, this){
            // The request queue orders pending requests by getPriority, so overriding it here sets
            // the caller's priority.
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
     * @param timeout The new timeout int milliseconds
     * @param priority The priority of the request
     * @param action XmlRequest action to perform
     *
     */
    public void startGetRequest(int timeout, final Request.Priority priority, final SimpleXmlRequest.XmlAction action) {
        // Same as the previous overload, but the action is also passed to the SimpleXmlRequest
        // constructor.
        SimpleXmlRequest<T> rq = new SimpleXmlRequest<T>(Request.Method.GET, url, classtype, this, this, action){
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
     * public method to cancel a request
     */
    public void cancelRequest() {
        // Works only because every start method tags its request with this same url.
        this.requestQueueSingleton.cancelPendingRequest(url);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The checks run in order; an error that matches none of them, such as a ParseError, goes
        // to onUnknownError.
        if (this.handler != null) {
            if (isNetworkError(error)) {
                this.handler.onNetworkError(error.getMessage());
            } else if (isServerError(error)) {
                this.handler.onServerError(error.getMessage());
            } else if(isTimeoutError(error)){
                this.handler.onTimeoutError(error.getMessage());
            } else {
                this.handler.onUnknownError(error.getMessage());
            }
        }
    }

    @Override
    public void onResponse(T response) {
        if(this.handler != null){
            // The handler is raw-typed, so T is passed on without a type check.
            this.handler.onSuccess(response);
        }
    }
}
