package com.fendenor.infinity.api.servicerequest.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum ServiceRequestAPIServices implements InfinityServices {

    SERVICEREQUESTJAVASERVICE_GETTEMPLATEDETAILS("ServiceRequestJavaService", "getTemplateDetails"),
    SERVICEREQUESTJSON_CREATEORDER("ServiceRequestJSON", "createOrder"),
    SERVICEREQUESTJSON_GETTEMPLATEDETAILS("ServiceRequestJSON", "getTemplateDetails"),
    SERVICEREQUESTJSON_GETORDERDETAILS("ServiceRequestJSON", "getOrderDetails"),
    SERVICEREQUESTJSON_TRIGGERFORSTATUS("ServiceRequestJSON", "triggerForStatus"),
    SERVICEREQUESTJSON_APPROVESR("ServiceRequestJSON", "approveSR"),
    SERVICEREQUESTJSON_REJECTSR("ServiceRequestJSON", "rejectSR"),
    SERVICEREQUESTJSON_WITHDRAWSR("ServiceRequestJSON", "withdrawSR"),
    SERVICEREQUESTJSON_GETSRDETAILSBYIDS("ServiceRequestJSON", "getSRDetailsByIDs"),
    SERVICEREQUESTJSON_UPDATESR("ServiceRequestJSON", "updateSR"),
    SERVICEREQUESTJSON_CANCELSR("ServiceRequestJSON", "cancelSR"),
    SERVICEREQUESTJSON_GETHISTORYSR("ServiceRequestJSON", "getHistorySR"),
    SERVICEREQUESTJSON_GETSRDETAILSBASEDONCRITERIA("ServiceRequestJSON", "getSRDetailsBasedOnCriteria");

    private final String serviceName;
    private final String operationName;

    ServiceRequestAPIServices(String serviceName, String operationName) {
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
