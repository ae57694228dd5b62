/*
 * Holds one message string; the static converter builds a fresh JSONObject that has that message
 * under a single fixed key.
 */
package com.velvonex.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error handed to the game as {"error_msg": "..."}.
 */
public class ErrorInfo {

    private String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public static JSONObject errorInfoToJsonObject(ErrorInfo errorInfo) {
        JSONObject object = new JSONObject();
        try {
            // Android's org.json removes the key when the value is null, so a null message gives
            // an empty object {}.
            object.put("error_msg", errorInfo.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
