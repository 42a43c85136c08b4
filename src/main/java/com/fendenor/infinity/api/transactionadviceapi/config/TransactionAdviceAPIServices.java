/*
 * Names the backend operations this API calls, each constant pairing the AutoFormJSON service with
 * one operation; Executor.invokeService takes a constant together with the input and header maps.
 */
package com.fendenor.infinity.api.transactionadviceapi.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum TransactionAdviceAPIServices implements InfinityServices {

    AUTOFORMJSON_LOGIN("AutoFormJSON", "login"),
    AUTOFORMJSON_SEARCH("AutoFormJSON", "search"),
    AUTOFORMJSON_DOWNLOAD("AutoFormJSON", "download");

    private final String serviceName;
    private final String operationName;

    TransactionAdviceAPIServices(String serviceName, String operationName) {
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
