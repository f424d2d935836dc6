/*
 * Stand-in for the SDK's pay server: a small HTTP server on 127.0.0.1 (a free port) answering the
 * files of Constants.HttpsConstants.CMD_FILE_MAP, fed by the billing stand-in's catalogue.
 * CMD 326: a new order id for a known product and the signed-in user (app_uid and app_token sent);
 * CMD 327: confirms a known order of that product with its purchase token, refuses an unknown one;
 * CMD 328: the product's type ("inapp" or "subs"). Answers are {"code": 0, "data": {...}} or an
 * error code with "msg".
 */
package com.evrivel.host;

import com.android.billingclient.api.PlayStore;
import com.galnotra.sdk.common.constant.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayServer {
    public static final int NOT_SIGNED_IN = 1001;
    public static final int UNKNOWN_PRODUCT = 2001;
    public static final int UNKNOWN_ORDER = 2002;

    private final HttpServer mServer;
    /** Order id to its product id, and "confirmed" once confirmed. */
    private final Map<String, String> mOrders = new HashMap<>();
    private int mNextOrder = 1;

    public PayServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(Constants.HttpsConstants.CMD_FILE_MAP.get(326), exchange -> answer(exchange, 326));
        mServer.createContext(Constants.HttpsConstants.CMD_FILE_MAP.get(327), exchange -> answer(exchange, 327));
        mServer.createContext(Constants.HttpsConstants.CMD_FILE_MAP.get(328), exchange -> answer(exchange, 328));
        mServer.start();
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange, int cmd) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject response;
        try {
            response = handle(cmd, params);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("  pay server: CMD " + cmd + " " + params.get("product_id") + " -> " + response);
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject handle(int cmd, Map<String, String> params) throws JSONException {
        String productId = params.get("product_id");
        JSONObject product = productId == null ? null : PlayStore.product(productId);
        if (product == null) {
            return error(UNKNOWN_PRODUCT, "unknown product");
        }
        JSONObject data = new JSONObject().put("product_id", productId);
        if (cmd == 328) {
            return ok(data.put("type", product.getString("type")));
        }
        if (cmd == 326) {
            if (isEmpty(params.get("app_uid")) || isEmpty(params.get("app_token"))) {
                return error(NOT_SIGNED_IN, "not signed in");
            }
            String orderId = "SO" + params.get("app_uid") + "-" + mNextOrder++;
            mOrders.put(orderId, productId);
            return ok(data.put("order_id", orderId));
        }
        String orderId = params.get("order_id");
        if (!productId.equals(mOrders.get(orderId)) || isEmpty(params.get("purchase_token"))) {
            return error(UNKNOWN_ORDER, "unknown order");
        }
        mOrders.put(orderId, "confirmed");
        return ok(data.put("order_id", orderId));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
