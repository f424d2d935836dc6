/*
 * Converts between Android Bundles and JSON in both directions: a Bundle becomes a JSONObject or
 * JSON text, and JSON text or a JSONObject becomes a Bundle. The forward path wraps each Bundle
 * value with JSONObject.wrap. The reverse path dispatches on each value's simple class name,
 * recursing into nested objects and turning arrays into string or integer lists. Failures are
 * logged under one tag and give an empty or partly filled result.
 */
package com.galnotra.sdk.ue4;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLHSDKJsonHelper {

    public static JSONObject GetJsonObjectFromBundle(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            try {
                for (String key : bundle.keySet()) {
                    // JSONObject.wrap converts collections, arrays and maps to their JSON forms;
                    // putting a null result removes the key, so unwrappable values are dropped.
                    jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
                }

            } catch (JSONException e) {
                LogUtils.e("LLHSDKUE4", "getJsonFromBundle:JSONException", e);
                // Any failure discards the partial object, so callers get either every wrapped key
                // or none.
                jsonObject = new JSONObject();
            }
        }
        return jsonObject;
    }

    public static String getJsonStringFromBundle(Bundle bundle) {
        // A null Bundle yields "{}".
        return GetJsonObjectFromBundle(bundle).toString();
    }

    public static Bundle getBundleFromJsonString(String jsonString) {
        Bundle result = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result = getBundleFromJsonObject(jsonObject);
        } catch (JSONException e) {
            LogUtils.e("LLHSDKUE4", "getBundleFromJsonString:JSONException", e);
            // Malformed text gives an empty Bundle rather than null.
            result = new Bundle();
        }
        return result;
    }

    public static Bundle getBundleFromJsonObject(JSONObject jsonObject) {
        Bundle result = new Bundle();
        String key;
        Object value;
        try {
            Iterator<String> keysIterator = jsonObject.keys();
            while (keysIterator.hasNext()) {
                key = keysIterator.next();
                value = jsonObject.get(key);
                // Values matching none of the cases below, such as JSON null, go to the default
                // branch and are logged and skipped.
                String className = value.getClass().getSimpleName();
                switch (className) {
                    case "JSONObject":
                        result.putBundle(key, getBundleFromJsonObject((JSONObject) value));
                        break;
                    case "JSONArray":
                        // The type of the first element decides the list type; empty arrays are skipped.
                        Object firstElement = ((JSONArray) value).opt(0);
                        // opt(0) returns null for an empty array, so that key is left out of the
                        // Bundle.
                        if (firstElement != null) {
                            String arrayElementType = firstElement.getClass().getSimpleName();
                            switch (arrayElementType) {
                                case "String":
                                    ArrayList<String> stringList = new ArrayList<>();
                                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                        // getString turns non-string elements into text, so ["a",
                                        // 3] becomes the list "a", "3".
                                        stringList.add(((JSONArray) value).getString(i));
                                    }
                                    result.putStringArrayList(key, stringList);
                                    break;
                                case "Integer":
                                    ArrayList<Integer> intList = new ArrayList<>();
                                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                        // getInt truncates numbers, so [1, 2.7] gives 1, 2. A
                                        // later element that is not numeric, as in [1, "x"],
                                        // throws. This ends the whole walk, and the remaining keys
                                        // are skipped.
                                        intList.add(((JSONArray) value).getInt(i));
                                    }
                                    result.putIntegerArrayList(key, intList);
                                    break;
                                default:
                                    LogUtils.e("LLHSDKUE4", "getBundleFromJsonObject Array Element Type Not Supported! ArrayElementType = " + arrayElementType + " Key = " + key);
                            }
                        }
                        break;
                    case "String":
                        result.putString(key, (String) value);
                        break;
                    case "Boolean":
                        result.putBoolean(key, (Boolean) value);
                        break;
                    // Parsed JSON numbers arrive as Integer when they fit, Long when larger, and
                    // Double when fractional. Float appears only in objects built in code.
                    case "Integer":
                        result.putInt(key, (Integer) value);
                        break;
                    case "Long":
                        result.putLong(key, (Long) value);
                        break;
                    case "Float":
                        result.putFloat(key, (Float) value);
                        break;
                    case "Double":
                        result.putDouble(key, (Double) value);
                        break;
                    default:
                        LogUtils.e("LLHSDKUE4", "getBundleFromJsonObject Value Type Not Supported! ValueType = " + className + " Key = " + key);
                }
            }
        } catch (JSONException e){
            // Keys handled before the exception stay in the returned Bundle.
            LogUtils.e("LLHSDKUE4", "getBundleFromJsonObject:JSONException", e);
        }
        return result;
    }
}
