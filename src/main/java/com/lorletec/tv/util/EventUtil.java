/*
 * Serializes input events as small JSON strings. A key code or axis value goes under "Value" with
 * its action under "Action", and a pointer position goes under "x" and "y" with "Action".
 */
package com.lorletec.tv.util;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUtil {

    public static String toJsonEvent(int code, int action) throws JSONException {
        JSONObject eventJson = new JSONObject();
        eventJson.put("Value", code);
        eventJson.put("Action", action);
        return eventJson.toString();
    }
    /**
     * Float variant for analog values. org.json rejects NaN or infinite numbers with a
     * JSONException.
     */
    public static String toJsonEvent(float code, int action) throws JSONException {
        JSONObject eventJson = new JSONObject();
        eventJson.put("Value", code);
        eventJson.put("Action", action);
        return eventJson.toString();
    }
    public static String toJsonEvent(float x,float y, int action) throws JSONException {
        JSONObject eventJson = new JSONObject();
        eventJson.put("x", x);
        eventJson.put("y", y);
        eventJson.put("Action", action);
        return eventJson.toString();
    }
}
