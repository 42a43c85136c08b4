// Stand-in for the Infinity commons library: an error code, as the parts' ErrorCodeEnum constants carry it.
package com.fendenor.infinity.api.commons.exception;

public interface ErrorCode {
    int getErrorCode();

    String getMessage();
}
