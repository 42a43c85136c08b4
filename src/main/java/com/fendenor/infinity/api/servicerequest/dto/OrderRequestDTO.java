package com.fendenor.infinity.api.servicerequest.dto;

/**
 * A service request order: its context as built for the order ingester, or the microservice's answer in
 * {@code requestOut} (a JSON object or a map), with the error the microservice gave.
 */
public class OrderRequestDTO {

    private String accountId;
    private String partyId;
    private String typeId;
    private String subtypeId;
    private String requestConfigId;
    private String commandName;
    private String uuid;
    private String externalReference;
    private String legalEntityId;
    private String serviceReqId;
    private String serviceReqStatus;
    private Object requestOut;
    private String errorMessage;
    private String message;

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

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getSubtypeId() {
        return subtypeId;
    }

    public void setSubtypeId(String subtypeId) {
        this.subtypeId = subtypeId;
    }

    public String getRequestConfigId() {
        return requestConfigId;
    }

    public void setRequestConfigId(String requestConfigId) {
        this.requestConfigId = requestConfigId;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getLegalEntityId() {
        return legalEntityId;
    }

    public void setLegalEntityId(String legalEntityId) {
        this.legalEntityId = legalEntityId;
    }

    public String getServiceReqId() {
        return serviceReqId;
    }

    public void setServiceReqId(String serviceReqId) {
        this.serviceReqId = serviceReqId;
    }

    public String getServiceReqStatus() {
        return serviceReqStatus;
    }

    public void setServiceReqStatus(String serviceReqStatus) {
        this.serviceReqStatus = serviceReqStatus;
    }

    public Object getRequestOut() {
        return requestOut;
    }

    public void setRequestOut(Object requestOut) {
        this.requestOut = requestOut;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
