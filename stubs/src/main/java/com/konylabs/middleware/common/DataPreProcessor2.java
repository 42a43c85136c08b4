// Stand-in for the Fabric host: the pre-processor entry that the host calls before a service.
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

public interface DataPreProcessor2 {
    @SuppressWarnings("rawtypes")
    boolean execute(HashMap inputMap, DataControllerRequest request, DataControllerResponse response, Result result)
            throws Exception;
}
