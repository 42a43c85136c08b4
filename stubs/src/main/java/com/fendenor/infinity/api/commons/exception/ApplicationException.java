// Stand-in for the Infinity commons library: the checked exception that carries a part's error code.
package com.fendenor.infinity.api.commons.exception;

public class ApplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public ApplicationException(ErrorCode errorCode) {
        super(errorCode.getErrorCode() + ": " + errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCodeEnum() {
        return errorCode;
    }
}
