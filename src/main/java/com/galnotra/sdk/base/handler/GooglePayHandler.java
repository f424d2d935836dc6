/*
 * Sends three order-related HTTPS commands (326, 327 and 328) through the base handler and relays
 * their responses to registered observers. Each command's endpoint path is looked up in the
 * constants command map by the same number. A request is sent only when a listener is supplied.
 * onReceive forwards responses for just these three commands.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

import org.json.JSONObject;

public class GooglePayHandler extends BaseProtoHandler {

    /**
     * 请求交易订单号（CMD 326）
     */
    public void getProductOrderId(Map<String, String> values, HttpsEngine.HttpRequestListener requestListener) {
        // Without a listener the call returns silently and nothing is sent, so the caller gets no
        // callback at all.
        if (requestListener != null) {
            sendHttpsRequest(326,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(326),
                    values, null, requestListener);
        }
    }

    /**
     * 确认订单（CMD 327）
     */
    public void confirmOrder(Map<String, String> values, HttpsEngine.HttpRequestListener requestListener) {
        if (requestListener != null) {
            sendHttpsRequest(327,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(327),
                    values, null, requestListener);
        }
    }

    /**
     * 查询商品类型（CMD 328）
     */
    public void getProductType(Map<String, String> values, HttpsEngine.HttpRequestListener requestListener) {
        if (requestListener != null) {
            sendHttpsRequest(328,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(328),
                    values, null, requestListener);
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestData, Bundle intentData, boolean isSuccess,
                             int msgCode, JSONObject responseData) {
        if (cmd == 327 ||
                cmd == 326 ||
                cmd == 328) {
            // Responses for any other command number are not forwarded, so a command added above
            // must also be listed in this condition.
            notifyObservers(cmd, isSuccess, requestData, msgCode, responseData);
        }

    }
}
