// Stand-in for the Infinity commons library: calls a backend operation over HTTP. POST to
// {base}/services/{serviceName}/{operationName}, JSON body = inputMap, headers = headerMap; the
// base URL comes from the INFINITY_SERVICES_BASE_URL system property, else the environment.
package com.fendenor.infinity.api.commons.invocation;

import com.fendenor.infinity.api.commons.config.InfinityServices;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.exception.ErrorCode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Executor {
    public static final String BASE_URL_SETTING = "INFINITY_SERVICES_BASE_URL";

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static String invokeService(InfinityServices service, Map<String, Object> inputMap,
            Map<String, Object> headerMap) throws ApplicationException {
        String base = System.getProperty(BASE_URL_SETTING, System.getenv(BASE_URL_SETTING));
        if (base == null) {
            throw new ApplicationException(FAILURE);
        }
        HttpRequest.Builder request = HttpRequest
                .newBuilder(URI.create(base + "/services/" + service.getServiceName() + "/" + service.getOperationName()))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(toJSON(inputMap).toString()));
        if (headerMap != null) {
            headerMap.forEach((name, value) -> {
                if (value != null) {
                    request.header(name, value.toString());
                }
            });
        }
        try {
            return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new ApplicationException(FAILURE);
        }
    }

    /** The input as the host sends it: JSON values as they are, any other object as its text. */
    private static JSONObject toJSON(Map<String, Object> inputMap) {
        JSONObject body = new JSONObject();
        if (inputMap != null) {
            inputMap.forEach((name, value) -> body.put(name, value == null || value instanceof String
                    || value instanceof Number || value instanceof Boolean || value instanceof Map
                    || value instanceof Collection || value instanceof JSONObject || value instanceof JSONArray
                            ? value : String.valueOf(value)));
        }
        return body;
    }

    private static final ErrorCode FAILURE = new ErrorCode() {
        @Override
        public int getErrorCode() {
            return 10000;
        }

        @Override
        public String getMessage() {
            return "Backend service could not be reached";
        }
    };
}
