/*
 * Lists the transaction advice error codes with their messages, and writes one into a middleware
 * Result. The resource uses ERR_20050 for a failed login, ERR_20051 when no advice matches the
 * reference, and ERR_20052 when search or download fails.
 */
package com.fendenor.infinity.api.transactionadviceapi.constants;

import com.fendenor.infinity.api.commons.exception.ErrorCode;
import com.konylabs.middleware.dataobject.Result;

public enum ErrorCodeEnum implements ErrorCode {

    ERR_20050(20050, "Login to the advice store failed"),
    ERR_20051(20051, "No transaction advice found for the reference"),
    ERR_20052(20052, "Failed to download the transaction advice");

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
     * Adds the code as int-typed dbpErrCode and the message as dbpErrMsg, then returns the same
     * Result; ERR_20051 sets dbpErrCode to 20051.
     */
    public Result setErrorCode(Result result) {
        result.addParam(ERROR_CODE_KEY, String.valueOf(errorCode), "int");
        result.addParam(ERROR_MESSAGE_KEY, message);
        return result;
    }
}
