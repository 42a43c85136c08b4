// Stand-in for the Fabric host: one plain DataControllerRequest (parameters, headers, session
// attributes) for tests and the launcher.
package com.konylabs.middleware.controller;

import java.util.HashMap;
import java.util.Map;

public class PlainDataControllerRequest implements DataControllerRequest {
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, Object> headers = new HashMap<>();
    private final Map<String, Object> session = new HashMap<>();

    public PlainDataControllerRequest(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
    }

    @Override
    public String getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public Map<String, Object> getHeaderMap() {
        return headers;
    }

    public Object getSessionAttribute(String name) {
        return session.get(name);
    }

    @Override
    public void setSessionAttribute(String name, Object value) {
        session.put(name, value);
    }
}
