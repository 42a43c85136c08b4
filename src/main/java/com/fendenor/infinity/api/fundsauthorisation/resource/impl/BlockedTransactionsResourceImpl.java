/*
 * Builds the blocked-funds response. It first turns the raw account id into its cached
 * account-with-company key, then calls the business delegate, which calls the backend delegate.
 * The returned Transactions list is wrapped under a "Transactions" key and converted into a
 * Result. Each failure stage maps to its own error code: ERR_20044 for the cache lookup, ERR_20005
 * for an empty list, and ERR_20041 for any other exception.
 */
package com.fendenor.infinity.api.fundsauthorisation.resource.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.fundsauthorisation.businessdelegate.api.BlockedTransactionsBusinessDelegate;
import com.fendenor.infinity.api.fundsauthorisation.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.fundsauthorisation.dto.Transactions;
import com.fendenor.infinity.api.fundsauthorisation.resource.api.BlockedTransactionsResource;
import com.fendenor.infinity.api.fundsauthorisation.utils.FundsAuthorisationUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class BlockedTransactionsResourceImpl implements BlockedTransactionsResource {

	private static final Logger LOG = LogManager.getLogger(BlockedTransactionsResourceImpl.class);

	@Override
	public Result getBlockedFunds(String accountId, DataControllerRequest request) {
		Result result = new Result();
		Transactions inputTxnDTO = new Transactions();
		// For a blank or null id, the cache lookup is skipped and the DTO goes to the delegate
		// with no account id set.
		if (StringUtils.isNotBlank(accountId)) {
			String accountIdWithCompanyId = "";
			// set the compound key for accountID
			try {
				// If the lookup throws, the method returns ERR_20044 straight away and never
				// reaches the delegate.
				accountIdWithCompanyId = FundsAuthorisationUtilities.getAccountIdWithCompanyFromCache(accountId, request);
			} catch (Exception e) {
				LOG.error("Unable to get account with company id from cache " + e);
				return ErrorCodeEnum.ERR_20044.setErrorCode(new Result());
			}
			inputTxnDTO.setAccountId(accountIdWithCompanyId);
		}
		List<Transactions> blockedTxns = new ArrayList<Transactions>();
		BlockedTransactionsBusinessDelegate businessDelegate;
		try {
			businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(BlockedTransactionsBusinessDelegate.class);
			blockedTxns = businessDelegate.getBlockedFunds(inputTxnDTO, request);
			// An empty list becomes ERR_20005. If the delegate returns null, the isEmpty call
			// throws, and the catch below turns that into ERR_20041.
			if (blockedTxns.isEmpty()) {
				return ErrorCodeEnum.ERR_20005.setErrorCode(new Result());
			}
			JSONObject responseObj = new JSONObject();
			// JSONObject serialises the list as a JSON array under "Transactions". JSONToResult
			// then parses that text back into the Result structure.
			responseObj.put("Transactions", blockedTxns);
			result = JSONToResult.convert(responseObj.toString());
		} catch (Exception e) {
			LOG.error(e);
			LOG.debug("Failed to fetch blocked funds from MS Resources " + e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}
}
