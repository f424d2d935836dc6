package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.network.HttpsEngine;

import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one kind of SDK server request and hands each answer to onReceive, which passes it on to
 * the request's listener through notifyObservers.
 */
public abstract class BaseProtoHandler {
    /** The listener of each request still waiting, by its (wrapped) request params. */
    private final Map<Map<String, String>, HttpsEngine.HttpRequestListener> mListeners = new IdentityHashMap<>();

    protected void sendHttpsRequest(final int cmd, String file, Map<String, String> values, final Bundle intentData,
                                    HttpsEngine.HttpRequestListener listener) {
        final Map<String, String> requestData = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(values);
        synchronized (mListeners) {
            mListeners.put(requestData, listener);
        }
        HttpsEngine.getInstance().post(file, requestData, (isSuccess, msgCode, responseData) ->
                onReceive(cmd, requestData, intentData, isSuccess, msgCode, responseData));
    }

    protected abstract void onReceive(int cmd, Map<String, String> requestData, Bundle intentData, boolean isSuccess,
                                      int msgCode, JSONObject responseData);

    protected void notifyObservers(int cmd, boolean isSuccess, Map<String, String> requestData, int msgCode, JSONObject responseData) {
        HttpsEngine.HttpRequestListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(requestData);
        }
        if (listener != null) {
            listener.onResponse(isSuccess, msgCode, responseData);
        }
    }
}
