package com.fendenor.infinity.api.transactionadviceapi.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormCookie;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormDownload;

public interface TransactionAdviceAPIBackendDelegate extends BackendDelegate {

	/**
	 * @param userName
	 * @return AutoForm cookie
	 */
	public AutoFormCookie login(String userName);

	/**
	 * Returns the file as raw bytes. Unlike search, it declares no ApplicationException, so a
	 * failed download cannot reach callers as that checked exception.
	 */
	public byte[] download(String accountId, String transactionId, String product, String referenceId, String headerCookie);

	/**
	 * @param customerId
	 * @param fileType
	 * @param headerCookie
	 * @return AutoForm search result
	 * @throws ApplicationException
	 */
	public AutoFormDownload search(String customerId, String fileType, String headerCookie, String headerToken) throws ApplicationException;

}
