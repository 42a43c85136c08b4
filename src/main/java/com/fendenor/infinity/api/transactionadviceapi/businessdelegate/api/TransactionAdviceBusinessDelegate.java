package com.fendenor.infinity.api.transactionadviceapi.businessdelegate.api;

import com.dbp.core.api.BusinessDelegate;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormCookie;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormDownload;

/**
 * Business-level access to the advice store. Implementations are resolved through the factory and
 * mapped in the business delegate mapper.
 */
public interface TransactionAdviceBusinessDelegate extends BusinessDelegate {

    /**
     * @param userName
     * @return AutoForm cookie
     */
    public AutoFormCookie login(String userName);

    /**
     * @param transactionId
     * @param product
     * @param cookie
     */
    public String download(String transactionId, String product, String cookie, String fileType, String headerToken);

    /**
     * @param customerId
     * @param status
     * @param token
     * @return AutoForm search result
     */
    public AutoFormDownload search(String customerId, String status, String username, String token, String cookie, String fileType, String fromDate, String toDate, String numRows);

}
