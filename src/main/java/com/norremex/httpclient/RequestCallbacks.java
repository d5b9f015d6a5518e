/*
 * Callback contract for one request, with a single success path and four error kinds.
 */
package com.norremex.httpclient;

public interface RequestCallbacks<T> {
    void onSuccess(T response);

    void onServerError(String message);

    void onNetworkError(String message);

    void onTimeoutError(String message);

    void onUnknownError(String message);
}
