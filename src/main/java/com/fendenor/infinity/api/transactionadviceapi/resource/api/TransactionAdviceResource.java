/*
 * Declares a resource contract with one operation, which takes credentials, an account, a date
 * range, a row limit, a file type and a reference id as strings and returns a middleware Result.
 */
package com.fendenor.infinity.api.transactionadviceapi.resource.api;

import com.dbp.core.api.Resource;
import com.konylabs.middleware.dataobject.Result;

/**
 * All eight parameters are plain strings passed by position, so callers and implementations must
 * keep the same order.
 */
public interface TransactionAdviceResource extends Resource {
    /***********************************************************************************************************************
	 * Request Parameters :
	 * (
	 * userName
	 * password
	 * accountId
	 * fromDate
	 * toDate
	 * numberOfRows
	 * fileType
	 * referenceId
	 * )
	 ***********************************************************************************************************************/
	public Result loginAndDownload(String userName, String password, String accountId, String fromDate, String toDate, String numberOfRows,
								   String fileType, String referenceId);
}
