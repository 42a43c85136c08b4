package com.telsalor.dbx.fendenor.utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class MultiValueUtil {

    /**
     * Joins, with a space, the non-blank values of one field of a T24 multi-value array (a JSON array of objects).
     */
    public static String mergeMultiValue(String multiValueArray, String fieldName) {
        // Text that is not a JSON array throws JSONException, and an element that is not an object
        // throws from getJSONObject.
        JSONArray values = new JSONArray(multiValueArray);
        StringBuilder merged = new StringBuilder();
        for (int i = 0; i < values.length(); i++) {
            // A missing field reads as "" and is skipped. For example, [{"a":"X"},{"a":"
            // "},{"b":"Y"},{"a":"Z"}] with "a" gives "X Z".
            String value = values.getJSONObject(i).optString(fieldName);
            if (StringUtils.isNotBlank(value)) {
                merged.append(merged.length() > 0 ? " " : "").append(value);
            }
        }
        return merged.toString();
    }
}
