// Stand-in for the DBX base classes: the post-processor entry that the host calls with a service's result.
package com.kony.dbx;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

public abstract class BasePostProcessor {
    public abstract Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
            throws Exception;
}
