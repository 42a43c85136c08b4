/*
 * Plain holder of a customer's id, first and last name and e-mail address.
 * UserManagementResourceImpl passes it to the business delegate and turns the returned one into
 * JSON through its getters.
 */
package com.fendenor.infinity.api.usermanagement.dto;

/**
 * The details of a customer (user), as the user-management service updates them.
 */
public class CustomerDetailsDTO {

    /**
     * Each field starts as null, and nothing here checks a value that is set.
     */
    private String customerId;
    private String firstName;
    private String lastName;
    private String email;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
