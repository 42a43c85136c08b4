package com.fendenor.infinity.api.servicerequest.dto;

import java.util.Map;

/**
 * A service request, as the first {@code serviceReqs} entry of the microservice's answer carries it.
 */
public class ServiceRequestDTO {

    private String type;
    private String subType;
    private String accountId;
    private String partyId;
    private String actionPerformed;
    private Map<String, Object> serviceReqRequestIn;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getActionPerformed() {
        return actionPerformed;
    }

    public void setActionPerformed(String actionPerformed) {
        this.actionPerformed = actionPerformed;
    }

    public Map<String, Object> getServiceReqRequestIn() {
        return serviceReqRequestIn;
    }

    public void setServiceReqRequestIn(Map<String, Object> serviceReqRequestIn) {
        this.serviceReqRequestIn = serviceReqRequestIn;
    }
}
