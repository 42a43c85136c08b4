// Stand-in for the Fabric host: the request that the host hands to services and processors.
package com.konylabs.middleware.controller;

import java.util.Map;

public interface DataControllerRequest {
    String getParameter(String name);

    Map<String, Object> getHeaderMap();

    void setSessionAttribute(String name, Object value);
}
