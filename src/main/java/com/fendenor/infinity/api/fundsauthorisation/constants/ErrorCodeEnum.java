package com.fendenor.infinity.api.fundsauthorisation.constants;

import com.fendenor.infinity.api.commons.exception.ErrorCode;
import com.konylabs.middleware.dataobject.Result;

public enum ErrorCodeEnum implements ErrorCode {

    ERR_20005(20005, "No blocked funds found for the account"),
    ERR_20041(20041, "Failed to fetch the blocked funds"),
    ERR_20044(20044, "Unable to get the company of the account");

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
     * Writes the code, typed as int, under dbpErrCode and the message under dbpErrMsg into the
     * given Result. It returns that same Result so a caller can return it in one line.
     */
    public Result setErrorCode(Result result) {
        result.addParam(ERROR_CODE_KEY, String.valueOf(errorCode), "int");
        result.addParam(ERROR_MESSAGE_KEY, message);
        return result;
    }
}
