// Stand-in for the Fabric host: the middleware's checked exception.
package com.konylabs.middleware.exceptions;

public class MiddlewareException extends Exception {
    private static final long serialVersionUID = 1L;

    public MiddlewareException(String message) {
        super(message);
    }
}
