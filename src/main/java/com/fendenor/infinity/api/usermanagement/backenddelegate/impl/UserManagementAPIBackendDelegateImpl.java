/*
 * Sends user-management updates and lookups to the backend services and maps their JSON replies.
 * The two update methods copy DTO fields into an input map, invoke the service with the caller's
 * headers, and build a new DTO from the reply. They throw ApplicationException with ERR_20041 or
 * ERR_20042 when the reply lacks the expected data. getUserEmailIds URL-encodes the e-mail id,
 * invokes the lookup, and collects the user ids that hold it into a set.
 */
package com.fendenor.infinity.api.usermanagement.backenddelegate.impl;

import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.usermanagement.backenddelegate.api.UserManagementAPIBackendDelegate;
import com.fendenor.infinity.api.usermanagement.config.UserManagementAPIServices;
import com.fendenor.infinity.api.usermanagement.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagementAPIBackendDelegateImpl implements UserManagementAPIBackendDelegate {

    private static final Logger LOG = LogManager.getLogger(UserManagementAPIBackendDelegateImpl.class);

    // account-settings data (DB)
    private static final String DS_DB_ACCOUNTS = "accounts";
    /**
     * The same column keys name the request inputs and are read back from the returned row.
     */
    private static final String DB_ACCOUNTID = "Account_id";
    private static final String DB_FAVOURITESTATUS = "FavouriteStatus";
    private static final String CUSTOMER_ID = "Customer_id";

    @Override
    public UserAccountSettingsDTO updateUserAccountSettings(UserAccountSettingsDTO userAccountSettingsDTO,
            HashMap<String, Object> headerMap) throws ApplicationException {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put(DB_ACCOUNTID, userAccountSettingsDTO.getAccountId());
        inputMap.put(CUSTOMER_ID, userAccountSettingsDTO.getCustomerId());
        inputMap.put(DB_FAVOURITESTATUS, userAccountSettingsDTO.getFavouriteStatus());

        String response = Executor.invokeService(UserManagementAPIServices.DBXDB_ACCOUNTS_UPDATE, inputMap, headerMap);
        JSONObject responseJSON = Utilities.convertStringToJSON(response);
        // A reply that did not parse is handled like one without an accounts array, with no
        // NullPointerException.
        JSONArray accounts = responseJSON == null ? null : responseJSON.optJSONArray(DS_DB_ACCOUNTS);
        // An empty accounts array means no row was updated and counts as a failure, just like a
        // missing array.
        if (accounts == null || accounts.length() == 0) {
            LOG.error("The account settings were not updated: " + response);
            throw new ApplicationException(ErrorCodeEnum.ERR_20041);
        }
        // Only the first returned row is read; any further rows are ignored.
        JSONObject account = accounts.getJSONObject(0);
        UserAccountSettingsDTO updatedSettings = new UserAccountSettingsDTO();
        // optString without a default gives empty strings for missing columns, unlike the null
        // defaults in updateCustomerDetails.
        updatedSettings.setAccountId(account.optString(DB_ACCOUNTID));
        updatedSettings.setCustomerId(account.optString(CUSTOMER_ID));
        updatedSettings.setFavouriteStatus(account.optString(DB_FAVOURITESTATUS));
        return updatedSettings;
    }

    @Override
    public CustomerDetailsDTO updateCustomerDetails(CustomerDetailsDTO customerAndUserDetailDTO,
            HashMap<String, Object> headerMap) throws ApplicationException {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("customerId", customerAndUserDetailDTO.getCustomerId());
        inputMap.put("firstName", customerAndUserDetailDTO.getFirstName());
        inputMap.put("lastName", customerAndUserDetailDTO.getLastName());
        inputMap.put("email", customerAndUserDetailDTO.getEmail());

        String response = Executor.invokeService(UserManagementAPIServices.USERMANAGEMENTMSJSON_UPDATECUSTOMERDETAILS,
                inputMap, headerMap);
        JSONObject customer = Utilities.convertStringToJSON(response);
        // A reply without a non-blank customerId counts as a failed update, so the returned DTO
        // always has a customer id.
        if (customer == null || StringUtils.isBlank(customer.optString("customerId"))) {
            LOG.error("The customer details were not updated: " + response);
            throw new ApplicationException(ErrorCodeEnum.ERR_20042);
        }
        CustomerDetailsDTO updatedDetails = new CustomerDetailsDTO();
        updatedDetails.setCustomerId(customer.optString("customerId"));
        // The name and e-mail fields become null when the reply omits them.
        updatedDetails.setFirstName(customer.optString("firstName", null));
        updatedDetails.setLastName(customer.optString("lastName", null));
        updatedDetails.setEmail(customer.optString("email", null));
        return updatedDetails;
    }

    @Override
    public Set<String> getUserEmailIds(String searchEmailId, String communicationName, String communicationType,
            Map<String, Object> requestHeaders) throws JSONException, UnsupportedEncodingException {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("emailId", URLEncoder.encode(searchEmailId, "UTF-8"));
        inputMap.put("communicationName", communicationName);
        inputMap.put("communicationType", communicationType);

        String response;
        try {
            response = Executor.invokeService(UserManagementAPIServices.USERMANAGEMENTMSJSON_GETUSEREMAILIDS, inputMap,
                    requestHeaders);
        } catch (ApplicationException e) {
            // The checked ApplicationException is rethrown unchecked, with the original as its
            // cause.
            throw new IllegalStateException("Unable to get the users of the e-mail id", e);
        }
        // the users that hold the e-mail id
        Set<String> userIds = new HashSet<>();
        // Text that is not a JSON object makes the constructor throw JSONException, and a missing
        // or non-array users field gives an empty set.
        JSONArray users = new JSONObject(response).optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            // Each entry needs a userId string, or getString throws JSONException; duplicate ids
            // collapse into one entry in the set.
            userIds.add(users.getJSONObject(i).getString("userId"));
        }
        return userIds;
    }
}
