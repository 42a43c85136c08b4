/*
 * Lists the user-management failures as a numeric code with a message. It can write a chosen
 * failure into a middleware Result, so the resource layer returns an error body instead of
 * throwing.
 */
package com.fendenor.infinity.api.usermanagement.constants;

import com.fendenor.infinity.api.commons.exception.ErrorCode;
import com.konylabs.middleware.dataobject.Result;

public enum ErrorCodeEnum implements ErrorCode {

    ERR_20041(20041, "Failed to update the account settings"),
    ERR_20042(20042, "Failed to update the customer details"),
    ERR_20043(20043, "The e-mail id is already used by another user");

    /**
     * setErrorCode stores the code and the message under these two parameter names.
     */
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

    /**
     * Adds the code as a string typed int, plus the message, to the given result and returns that
     * same object. For example, ERR_20042 adds dbpErrCode 20042 and dbpErrMsg "Failed to update
     * the customer details".
     */
    public Result setErrorCode(Result result) {
        result.addParam(ERROR_CODE_KEY, String.valueOf(errorCode), "int");
        result.addParam(ERROR_MESSAGE_KEY, message);
        return result;
    }
}
