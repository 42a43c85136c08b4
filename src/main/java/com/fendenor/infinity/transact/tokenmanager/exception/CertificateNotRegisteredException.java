/*
 * Checked exception that carries only a message and no cause.
 */
package com.fendenor.infinity.transact.tokenmanager.exception;

public class CertificateNotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateNotRegisteredException(String message) {
        super(message);
    }
}
