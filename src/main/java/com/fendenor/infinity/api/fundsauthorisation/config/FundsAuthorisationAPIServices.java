package com.fendenor.infinity.api.fundsauthorisation.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

/**
 * Each constant pairs a service name with one operation of it. Executor.invokeService takes a
 * constant to choose which call to make.
 */
public enum FundsAuthorisationAPIServices implements InfinityServices {

    FUNDSAUTORISATIONMSJASON_GETBLOCKEDFUNDS("FundsAuthorisationMSJSON", "getBlockedFunds"),
    DBXDB_BACKENDIDENTIFIER_GET("dbpRbLocalServicesdb", "dbxdb_backendidentifier_get");

    private final String serviceName;
    private final String operationName;

    FundsAuthorisationAPIServices(String serviceName, String operationName) {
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
