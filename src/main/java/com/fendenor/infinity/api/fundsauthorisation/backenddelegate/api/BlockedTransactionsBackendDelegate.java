/*
 * Contract for the backend layer that fetches the blocked-funds transactions for the account given
 * in the input DTO, in the context of the current middleware request.
 */
package com.fendenor.infinity.api.fundsauthorisation.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.fundsauthorisation.dto.Transactions;

import java.util.List;

public interface BlockedTransactionsBackendDelegate extends BackendDelegate {
	List<Transactions> getBlockedFundsFromBackend(Transactions inputTxnDTO, DataControllerRequest request) throws ApplicationException;
}
