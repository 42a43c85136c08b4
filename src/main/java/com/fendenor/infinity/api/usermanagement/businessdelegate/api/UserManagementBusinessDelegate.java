/*
 * Declares the business-layer contract for user management. Its update methods match the backend
 * delegate's signatures, and it adds one boolean check built from four strings and the header map.
 */
package com.fendenor.infinity.api.usermanagement.businessdelegate.api;

import com.dbp.core.api.BusinessDelegate;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;

import java.util.HashMap;

public interface UserManagementBusinessDelegate extends BusinessDelegate {

	UserAccountSettingsDTO updateUserAccountSettings(UserAccountSettingsDTO userAccountSettingsDTO,
			HashMap<String, Object> headerMap) throws ApplicationException;

	CustomerDetailsDTO updateCustomerDetails(CustomerDetailsDTO customerDetailsDTO, HashMap<String, Object> headerMap)
			throws ApplicationException;

	/**
	 * Declares the broad Exception, so every caller must catch or rethrow any checked failure.
	 */
	boolean isValidEmailId(String EmailId, String userId, String communicationType, String communicationSubType,
			HashMap<String, Object> headerMap) throws Exception;

}
