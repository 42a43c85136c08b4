/*
 * Holds the single backend operation that returns the Transact working dates.
 * TransactionUtils.getTransactDate passes T24_GETTRANSACTDATES to Executor.invokeService.
 */
package com.telsalor.dbx.fendenor.transactions.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum TransactionsAPIServices implements InfinityServices {

    T24_GETTRANSACTDATES("T24DatesJSON", "getTransactDates");

    private final String serviceName;
    private final String operationName;

    TransactionsAPIServices(String serviceName, String operationName) {
        this.serviceName = serviceName;
        this.operationName = operationName;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getOperationName() {
        return operationName;
    }
}
