// Stand-in for the Fabric host: the Java service entry that the host calls by name.
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;

public interface JavaService2 {
    Object invoke(String methodID, Object[] inputArray, DataControllerRequest request, DataControllerResponse response)
            throws Exception;
}
