/*
 * Business rules for user management sit in front of the backend delegate, which is fetched by
 * interface from DBPAPIAbstractFactoryImpl on each call. An account settings update passes
 * straight through. A customer details update carrying an e-mail is refused unless isValidEmailId
 * finds no other user holding that e-mail. isValidEmailId asks the backend which users hold the
 * e-mail, then drops the given id from that set.
 */
package com.fendenor.infinity.api.usermanagement.businessdelegate.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.usermanagement.backenddelegate.api.UserManagementAPIBackendDelegate;
import com.fendenor.infinity.api.usermanagement.businessdelegate.api.UserManagementBusinessDelegate;
import com.fendenor.infinity.api.usermanagement.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserManagementBusinessDelegateImpl implements UserManagementBusinessDelegate {

    private static final Logger LOG = LogManager.getLogger(UserManagementBusinessDelegateImpl.class);

    private static final String COMMUNICATION_TYPE_ELECTRONIC = "Electronic";
    private static final String COMMUNICATION_SUBTYPE_EMAIL = "Email";

    @Override
    public UserAccountSettingsDTO updateUserAccountSettings(UserAccountSettingsDTO userAccountSettingsDTO,
            HashMap<String, Object> headerMap) throws ApplicationException {
        UserManagementAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(UserManagementAPIBackendDelegate.class);
        return backendDelegate.updateUserAccountSettings(userAccountSettingsDTO, headerMap);
    }

    /**
     * Updates the customer's details; an e-mail id in the update must not be held by another user.
     */
    @Override
    public CustomerDetailsDTO updateCustomerDetails(CustomerDetailsDTO customerDetailsDTO,
            HashMap<String, Object> headerMap) throws ApplicationException {
        // A blank or absent e-mail skips the check, and the update goes straight to the backend.
        if (StringUtils.isNotBlank(customerDetailsDTO.getEmail())) {
            boolean isValidEmail;
            try {
                isValidEmail = isValidEmailId(customerDetailsDTO.getEmail(), customerDetailsDTO.getCustomerId(),
                        COMMUNICATION_TYPE_ELECTRONIC, COMMUNICATION_SUBTYPE_EMAIL, headerMap);
            } catch (Exception e) {
                LOG.error("Unable to check the e-mail id " + e);
                throw new ApplicationException(ErrorCodeEnum.ERR_20042);
            }
            // ERR_20043 means another user already holds the e-mail, and no update is sent.
            if (!isValidEmail) {
                throw new ApplicationException(ErrorCodeEnum.ERR_20043);
            }
        }
        UserManagementAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(UserManagementAPIBackendDelegate.class);
        return backendDelegate.updateCustomerDetails(customerDetailsDTO, headerMap);
    }

    /**
     * True when no user other than the given one holds the e-mail id.
     */
    @Override
    public boolean isValidEmailId(String EmailId, String userId, String communicationType,
            String communicationSubType, HashMap<String, Object> headerMap) throws Exception {
        UserManagementAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(UserManagementAPIBackendDelegate.class);
        Set<String> userIds = backendDelegate.getUserEmailIds(EmailId, communicationType, communicationSubType,
                headerMap);
        // The customer id is removed from the holders of the e-mail, so only other users remain.
        // If the backend returns {"u1","u2"} for userId "u1", {"u2"} is left and the result is
        // false. A result of {"u1"} or {} gives true.
        userIds.remove(userId);
        return userIds.isEmpty();
    }
}
