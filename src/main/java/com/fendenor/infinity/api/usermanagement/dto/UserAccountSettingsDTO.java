/*
 * Plain holder that pairs an account id and a customer id with a favourite status, with one getter
 * and one setter for each field.
 */
package com.fendenor.infinity.api.usermanagement.dto;

/**
 * A user's settings for one of the customer's accounts.
 */
public class UserAccountSettingsDTO {

    private String accountId;
    /**
     * This field may arrive blank. UserManagementResourceImpl.updateAccountDetails then fills it
     * from the request's customerId parameter.
     */
    private String customerId;
    private String favouriteStatus;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFavouriteStatus() {
        return favouriteStatus;
    }

    public void setFavouriteStatus(String favouriteStatus) {
        this.favouriteStatus = favouriteStatus;
    }
}
