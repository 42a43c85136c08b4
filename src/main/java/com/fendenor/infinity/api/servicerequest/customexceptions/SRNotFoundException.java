package com.fendenor.infinity.api.servicerequest.customexceptions;

import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;

/**
 * Thrown when a service request is not found.
 */
public class SRNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public SRNotFoundException(ErrorCodeEnum errorCode) {
        super(errorCode);
    }
}
