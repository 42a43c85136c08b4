/*
 * Declares the resource-layer entry points, which return a platform Result instead of a DTO. Only
 * the account-settings call also receives the DataControllerRequest.
 */
package com.fendenor.infinity.api.usermanagement.resource.api;

import com.dbp.core.api.Resource;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;

import java.util.HashMap;

public interface UserManagementResource extends Resource {

	public Result updateAccountDetails(UserAccountSettingsDTO userAccountSettingsDTO, DataControllerRequest dcRequest,
			HashMap<String, Object> headersMap);

	public Result updateCustomerDetails(CustomerDetailsDTO customerDetailsDTO, HashMap<String, Object> headersMap);
}
