/*
 * Names the four database operations that get, create, update and delete stored backend
 * certificates. All four use the same local database service and are exposed through the
 * InfinityServices getters.
 */
package com.fendenor.infinity.transact.tokenmanager.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum BackendCertificateAPIServices implements InfinityServices {

    /**
     * Only the operation name differs between the four entries.
     */
    SERVICE_BACKEND_CERTIFICATE_GET("dbpRbLocalServicesdb", "dbxdb_backendcertificate_get"),
    SERVICE_BACKEND_CERTIFICATE_CREATE("dbpRbLocalServicesdb", "dbxdb_backendcertificate_create"),
    SERVICE_BACKEND_CERTIFICATE_UPDATE("dbpRbLocalServicesdb", "dbxdb_backendcertificate_update"),
    SERVICE_BACKEND_CERTIFICATE_DELETE("dbpRbLocalServicesdb", "dbxdb_backendcertificate_delete");

    private final String serviceName;
    private final String operationName;

    BackendCertificateAPIServices(String serviceName, String operationName) {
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
