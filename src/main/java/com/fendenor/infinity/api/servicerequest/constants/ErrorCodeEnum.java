package com.fendenor.infinity.api.servicerequest.constants;

import com.fendenor.infinity.api.commons.exception.ErrorCode;
import com.konylabs.middleware.dataobject.Result;

public enum ErrorCodeEnum implements ErrorCode {

    ERR_20001(20001, "Mandatory fields are missing"),
    ERR_20002(20002, "The service request was not created"),
    ERR_20003(20003, "No service request details found"),
    ERR_20004(20004, "The cache key of the authorization is missing"),
    ERR_20040(20040, "Failed to process the service request in the backend"),
    ERR_20041(20041, "Failed to process the service request"),
    ERR_20048(20048, "The service request failed"),
    ERR_20049(20049, "Service request not found"),
    ERR_20050(20050, "Service request configuration not found"),
    ERR_20055(20055, "The authorization token is missing"),
    ERR_20935(20935, "At least one search criterion is needed");

    public static final String ERROR_CODE_KEY = "dbpErrCode";
    public static final String ERROR_MESSAGE_KEY = "dbpErrMsg";

    private final int errorCode;
    private final String message;

    ErrorCodeEnum(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Result setErrorCode(Result result) {
        result.addParam(ERROR_CODE_KEY, String.valueOf(errorCode), "int");
        result.addParam(ERROR_MESSAGE_KEY, message);
        return result;
    }

    /** The error code, with the given error appended to the message. */
    public Result appendError(Result result, String error) {
        result.addParam(ERROR_CODE_KEY, String.valueOf(errorCode), "int");
        result.addParam(ERROR_MESSAGE_KEY, message + ": " + error);
        return result;
    }
}
