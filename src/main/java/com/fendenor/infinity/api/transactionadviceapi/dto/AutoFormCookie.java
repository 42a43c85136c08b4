package com.fendenor.infinity.api.transactionadviceapi.dto;

/**
 * The session that a login to the AutoForm advice store gives: its cookie and its token.
 */
public class AutoFormCookie {

    private String cookie;
    /**
     * Null when the login reply has no token. The cookie is set only when non-blank.
     */
    private String token;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
