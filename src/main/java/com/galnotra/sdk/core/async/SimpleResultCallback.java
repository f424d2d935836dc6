package com.galnotra.sdk.core.async;

/**
 * Result of an asynchronous service call: a success value, or an error code, message and data.
 */
public interface SimpleResultCallback<S, E> {
    void onSuccess(S result);

    void onError(int code, String msg, E data);
}
