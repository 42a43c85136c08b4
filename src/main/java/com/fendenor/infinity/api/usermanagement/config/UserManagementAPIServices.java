/*
 * Names the three backend operations the user-management API uses, each as a service name plus an
 * operation within it. InfinityServices exposes them through its two getters.
 */
package com.fendenor.infinity.api.usermanagement.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum UserManagementAPIServices implements InfinityServices {

    /**
     * The first argument is the service and the second the operation. The account update goes to
     * the local database service, and the two customer entries share another service.
     */
    DBXDB_ACCOUNTS_UPDATE("dbpRbLocalServicesdb", "dbxdb_accounts_update"),
    USERMANAGEMENTMSJSON_UPDATECUSTOMERDETAILS("UserManagementMSJSON", "updateCustomerDetails"),
    USERMANAGEMENTMSJSON_GETUSEREMAILIDS("UserManagementMSJSON", "getUserEmailIds");

    private final String serviceName;
    private final String operationName;

    UserManagementAPIServices(String serviceName, String operationName) {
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
