/*
 * Handles the two user-management updates. Each method gets the business delegate from the
 * platform factory and passes it the DTO and the caller's headers. The DTO that comes back is
 * turned into a middleware Result by way of JSON text. Exceptions are caught and logged, and each
 * becomes a Result that carries only an ErrorCodeEnum code and message.
 */
package com.fendenor.infinity.api.usermanagement.resource.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.usermanagement.businessdelegate.api.UserManagementBusinessDelegate;
import com.fendenor.infinity.api.usermanagement.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;
import com.fendenor.infinity.api.usermanagement.resource.api.UserManagementResource;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class UserManagementResourceImpl implements UserManagementResource {

    private static final Logger LOG = LogManager.getLogger(UserManagementResourceImpl.class);

    /**
     * Updates the user's settings for one account; the customer is the request's one when the settings
     * do not name it.
     */
    @Override
    public Result updateAccountDetails(UserAccountSettingsDTO userAccountSettingsDTO, DataControllerRequest dcRequest,
            HashMap<String, Object> headersMap) {
        try {
            // A customer id that is null, empty or only whitespace is replaced by the request's
            // customerId parameter. The DTO passed in is changed in place, so the caller sees the
            // filled id as well.
            if (StringUtils.isBlank(userAccountSettingsDTO.getCustomerId())) {
                userAccountSettingsDTO.setCustomerId(dcRequest.getParameter("customerId"));
            }
            // The delegate is fetched on each call rather than kept in a field. Its implementation
            // is the one that UserManagementBusinessDelegateMapper registers.
            UserManagementBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
                    .getBusinessDelegate(UserManagementBusinessDelegate.class);
            UserAccountSettingsDTO updatedSettings = businessDelegate
                    .updateUserAccountSettings(userAccountSettingsDTO, headersMap);
            // JSONObject builds its keys from the DTO's getters, such as accountId, customerId and
            // favouriteStatus. JSONToResult then turns that text into the returned Result.
            return JSONToResult.convert(new JSONObject(updatedSettings).toString());
        } catch (Exception e) {
            // Any failure ends here, including a null DTO or a failed delegate lookup. The result
            // then carries ERR_20041 and no other data.
            LOG.error("Failed to update the account settings " + e);
            return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
        }
    }

    /**
     * Unlike updateAccountDetails, this method takes no request, so nothing here fills a missing
     * customer id.
     */
    @Override
    public Result updateCustomerDetails(CustomerDetailsDTO customerDetailsDTO, HashMap<String, Object> headersMap) {
        try {
            UserManagementBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
                    .getBusinessDelegate(UserManagementBusinessDelegate.class);
            CustomerDetailsDTO updatedDetails = businessDelegate.updateCustomerDetails(customerDetailsDTO, headersMap);
            return JSONToResult.convert(new JSONObject(updatedDetails).toString());
        } catch (ApplicationException e) {
            // ApplicationException is caught first because it carries its own code.
            LOG.error("Failed to update the customer details " + e);
            // Only ERR_20043 (the e-mail address is taken) is passed through. Any other code from
            // the delegate is reported as ERR_20042.
            return (e.getErrorCodeEnum() == ErrorCodeEnum.ERR_20043 ? ErrorCodeEnum.ERR_20043 : ErrorCodeEnum.ERR_20042)
                    .setErrorCode(new Result());
        } catch (Exception e) {
            // Any other exception also becomes ERR_20042, so this method yields either the updated
            // details or one of these two codes.
            LOG.error("Failed to update the customer details " + e);
            return ErrorCodeEnum.ERR_20042.setErrorCode(new Result());
        }
    }
}
