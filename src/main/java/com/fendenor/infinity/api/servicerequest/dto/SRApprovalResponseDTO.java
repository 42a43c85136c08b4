package com.fendenor.infinity.api.servicerequest.dto;

/**
 * The answer to a service request approval, rejection or withdrawal.
 */
public class SRApprovalResponseDTO {

    private String partyId;
    private String requestId;
    private String status;
    private String serviceReqStatus;
    private String signatoryAction;
    private String comments;
    private String message;
    private String errorMessage;
    private String additionalInfo;
    private String errorDetail;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServiceReqStatus() {
        return serviceReqStatus;
    }

    public void setServiceReqStatus(String serviceReqStatus) {
        this.serviceReqStatus = serviceReqStatus;
    }

    public String getSignatoryAction() {
        return signatoryAction;
    }

    public void setSignatoryAction(String signatoryAction) {
        this.signatoryAction = signatoryAction;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
