// Stand-in for the DBP API framework: reads JSON text into a map or a DTO, handing the work to Jackson.
package com.dbp.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <K, V> Map<K, V> parseAsMap(String json, Class<K> keyClass, Class<V> valueClass)
            throws IOException {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructMapType(Map.class, keyClass, valueClass));
    }

    /** The DTO in the text; null for no text. Unreadable text throws an IOException. */
    public static <T> T parse(String json, Class<T> type) throws IOException {
        return json == null ? null : MAPPER.readValue(json, type);
    }
}
