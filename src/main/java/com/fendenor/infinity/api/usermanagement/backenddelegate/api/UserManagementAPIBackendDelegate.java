/*
 * Declares the backend contract for user management. The two update calls each take a DTO and a
 * header map and return a DTO, or fail with ApplicationException, and a lookup returns a set of
 * strings.
 */
package com.fendenor.infinity.api.usermanagement.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public interface UserManagementAPIBackendDelegate extends BackendDelegate {

	UserAccountSettingsDTO updateUserAccountSettings(UserAccountSettingsDTO userAccountSettingsDTO, HashMap<String, Object> headerMap) throws ApplicationException;

	CustomerDetailsDTO updateCustomerDetails(CustomerDetailsDTO customerAndUserDetailDTO, HashMap<String, Object> headerMap) throws ApplicationException;
	
	/**
	 * Unlike the update methods, this takes a plain Map for headers and throws JSON and encoding
	 * exceptions as they are instead of as ApplicationException.
	 */
	Set<String> getUserEmailIds(String searchEmailId, String communicationName, String communicationType, Map<String, Object> requestHeaders) throws JSONException, UnsupportedEncodingException;

}
