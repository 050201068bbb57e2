/*
 * Receives, on the UI thread, either the parsed reply or a failure signal.
 */
package com.dl.core.tool.http;

public interface ResponseCallback<T> {
    void onResponse(T response);
    void onFailure();
}
