/*
 * Resource-layer contract that turns an account id into a middleware Result listing that account's
 * blocked funds, or an error Result.
 */
package com.fendenor.infinity.api.fundsauthorisation.resource.api;

import com.dbp.core.api.Resource;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;

public interface BlockedTransactionsResource extends Resource {

    public Result getBlockedFunds(String accountId, DataControllerRequest request);

}
