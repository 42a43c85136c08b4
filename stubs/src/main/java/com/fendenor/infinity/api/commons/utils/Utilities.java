// Stand-in for the Infinity commons library: JSON helpers.
package com.fendenor.infinity.api.commons.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /** The JSON object in the text, or null when it is empty or not a JSON object. */
    public static JSONObject convertStringToJSON(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
