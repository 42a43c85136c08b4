package com.fendenor.infinity.api.transactionadviceapi.businessdelegate.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.transactionadviceapi.backenddelegate.api.TransactionAdviceAPIBackendDelegate;
import com.fendenor.infinity.api.transactionadviceapi.businessdelegate.api.TransactionAdviceBusinessDelegate;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormCookie;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormDownload;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Business delegate of the transaction advices kept in the AutoForm store.
 */
public class TransactionAdviceBusinessDelegateImpl implements TransactionAdviceBusinessDelegate {

    private static final Logger LOG = LogManager.getLogger(TransactionAdviceBusinessDelegateImpl.class);

    /**
     * Resolved on every call through the mapping the servlet registers at init, so that
     * registration must run first.
     */
    private TransactionAdviceAPIBackendDelegate getBackendDelegate() {
        return DBPAPIAbstractFactoryImpl
                .getBackendDelegate(TransactionAdviceAPIBackendDelegate.class);
    }

    @Override
    public AutoFormCookie login(String userName) {
        return getBackendDelegate().login(userName);
    }

    /**
     * Downloads the advice of the transaction with the session cookie; the file comes back base64-encoded,
     * or null when the store gives none.
     */
    @Override
    public String download(String transactionId, String product, String cookie, String fileType, String headerToken) {
        // The store is asked by transaction and product only. Account and reference go as null
        // input values.
        byte[] file = getBackendDelegate().download(null, transactionId, product, null, cookie);
        if (file == null) {
            LOG.error("No " + fileType + " advice downloaded for the transaction " + transactionId);
            return null;
        }
        // Returns the decoded bytes encoded as base64 again. For example, bytes 0x41 0x42 give
        // "QUI=".
        return Base64.getEncoder().encodeToString(file);
    }

    /**
     * Searches the advices of the customer for the file type with the session token and cookie,
     * keeping those dated from fromDate to toDate (yyyy-MM-dd, each optional), at most numRows of them.
     */
    @Override
    public AutoFormDownload search(String customerId, String status, String username, String token, String cookie,
            String fileType, String fromDate, String toDate, String numRows) {
        AutoFormDownload found;
        try {
            found = getBackendDelegate().search(customerId, fileType, cookie, token);
        } catch (ApplicationException e) {
            LOG.error("AutoForm search failed for the user " + username + " " + e);
            // A failed search gives null, which the resource reports as ERR_20052.
            return null;
        }
        // A non-numeric or blank numRows means no limit. "0" gives an empty list.
        int maxRows = StringUtils.isNumeric(numRows) ? Integer.parseInt(numRows) : Integer.MAX_VALUE;
        List<AutoFormDownload.Advice> advices = new ArrayList<>();
        for (AutoFormDownload.Advice advice : found.getAdvices()) {
            // The cap counts kept advices, not scanned ones. Rows dropped by the date filter do
            // not use up the limit.
            if (advices.size() >= maxRows) {
                break;
            }
            // Dates compare as text, which orders correctly only for the yyyy-MM-dd form. For
            // example, "2023-01-09" < "2023-01-10". A missing date becomes "", which sorts before
            // any fromDate, so it is dropped whenever fromDate is given.
            String date = StringUtils.defaultString(advice.getDate());
            if ((StringUtils.isBlank(fromDate) || date.compareTo(fromDate) >= 0)
                    && (StringUtils.isBlank(toDate) || date.compareTo(toDate) <= 0)) {
                advices.add(advice);
            }
        }
        // Replaces the list in place on the result the backend returned.
        found.setAdvices(advices);
        return found;
    }
}
