package com.fendenor.infinity.api.servicerequest.customexceptions;

import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;

/**
 * Thrown when the configuration (template) of a service request is not found.
 */
public class ConfigNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ConfigNotFoundException(ErrorCodeEnum errorCode) {
        super(errorCode);
    }
}
