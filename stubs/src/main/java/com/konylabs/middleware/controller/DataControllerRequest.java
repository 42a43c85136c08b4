// Stand-in for the Fabric host: the request that the host hands to services and processors.
package com.konylabs.middleware.controller;

import java.util.Map;

public interface DataControllerRequest {
    String getParameter(String name);

    Map<String, Object> getHeaderMap();

    String getHeader(String name);

    void addRequestParam_(String name, String value);

    Object getSessionAttribute(String name);

    void setSessionAttribute(String name, Object value);
}
