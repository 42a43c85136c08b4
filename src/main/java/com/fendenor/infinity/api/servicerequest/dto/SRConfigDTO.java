package com.fendenor.infinity.api.servicerequest.dto;

/**
 * A service request template (configuration), as the first {@code serviceReqConfig} entry of the
 * microservice's answer carries it.
 */
public class SRConfigDTO {

    private String type;
    private String subType;
    private String requestConfigId;
    private boolean realTime;
    private String endPointCommandName;
    private String updateEndPoint;
    private String cancelEndPoint;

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

    public String getRequestConfigId() {
        return requestConfigId;
    }

    public void setRequestConfigId(String requestConfigId) {
        this.requestConfigId = requestConfigId;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public String getEndPointCommandName() {
        return endPointCommandName;
    }

    public void setEndPointCommandName(String endPointCommandName) {
        this.endPointCommandName = endPointCommandName;
    }

    public String getUpdateEndPoint() {
        return updateEndPoint;
    }

    public void setUpdateEndPoint(String updateEndPoint) {
        this.updateEndPoint = updateEndPoint;
    }

    public String getCancelEndPoint() {
        return cancelEndPoint;
    }

    public void setCancelEndPoint(String cancelEndPoint) {
        this.cancelEndPoint = cancelEndPoint;
    }
}
