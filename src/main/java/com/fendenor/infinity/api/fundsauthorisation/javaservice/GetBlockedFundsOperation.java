/*
 * Java service entry point for fetching blocked funds. It reads the accountID request parameter,
 * passes it to the resource it gets from the factory, and returns that resource's Result
 * unchanged. Any exception, including a failed factory lookup, is logged and answered with an
 * ERR_20041 error result rather than thrown.
 */
package com.fendenor.infinity.api.fundsauthorisation.javaservice;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.fundsauthorisation.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.fundsauthorisation.resource.api.BlockedTransactionsResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Java Service Operation to fetch the funds that is blocked
 */
public class GetBlockedFundsOperation implements JavaService2 {

    private static final Logger LOG = LogManager.getLogger(GetBlockedFundsOperation.class);

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest request, DataControllerResponse response) throws Exception {
        try {
        	BlockedTransactionsResource resource = DBPAPIAbstractFactoryImpl
                    .getResource(BlockedTransactionsResource.class);
 
        // The parameter name is case-sensitive. A missing parameter gives null, which the resource
        // treats like a blank id.
        String accountId = request.getParameter("accountID");
        
        return resource.getBlockedFunds(accountId, request);
        } catch (Exception e) {
            LOG.error(e);
            return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
        }
	}
}
