/*
 * Serves one request end to end against the AutoForm store. It logs in as the user, searches the
 * account's advices within the date range and row limit, and picks the advice whose reference id
 * matches. It then downloads that advice's file and returns it base64-encoded with the advice's
 * identifiers. The cookie and token from login go to each later step, and any failure returns a
 * Result holding only an error code and message.
 */
package com.fendenor.infinity.api.transactionadviceapi.resource.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.transactionadviceapi.businessdelegate.api.TransactionAdviceBusinessDelegate;
import com.fendenor.infinity.api.transactionadviceapi.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormCookie;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormDownload;
import com.fendenor.infinity.api.transactionadviceapi.resource.api.TransactionAdviceResource;
import com.konylabs.middleware.dataobject.Result;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionAdviceResourceImpl implements TransactionAdviceResource {

    private static final Logger LOG = LogManager.getLogger(TransactionAdviceResourceImpl.class);

    @Override
    public Result loginAndDownload(String userName, String password, String accountId, String fromDate, String toDate,
            String numberOfRows, String fileType, String referenceId) {
        TransactionAdviceBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
                .getBusinessDelegate(TransactionAdviceBusinessDelegate.class);

        AutoFormCookie autoFormCookie = businessDelegate.login(userName);
        // login gives null both for a failed call and for a reply without a cookie, so both cases
        // end here.
        if (autoFormCookie == null || StringUtils.isBlank(autoFormCookie.getCookie())) {
            return ErrorCodeEnum.ERR_20050.setErrorCode(new Result());
        }

        // The row limit is applied before the reference is matched, so with numberOfRows 2, a
        // matching advice that is third in the range is never seen and the request gets ERR_20051.
        AutoFormDownload found = businessDelegate.search(accountId, null, userName, autoFormCookie.getToken(),
                autoFormCookie.getCookie(), fileType, fromDate, toDate, numberOfRows);
        // null means the backend search threw.
        if (found == null) {
            return ErrorCodeEnum.ERR_20052.setErrorCode(new Result());
        }
        AutoFormDownload.Advice advice = null;
        for (AutoFormDownload.Advice candidate : found.getAdvices()) {
            // StringUtils.equals is null-safe, so a null referenceId matches the first advice
            // whose reference id is also null.
            if (StringUtils.equals(referenceId, candidate.getReferenceId())) {
                advice = candidate;
                break;
            }
        }
        if (advice == null) {
            LOG.error("No advice of the account " + accountId + " has the reference " + referenceId);
            return ErrorCodeEnum.ERR_20051.setErrorCode(new Result());
        }

        String file = businessDelegate.download(advice.getTransactionId(), advice.getProduct(),
                autoFormCookie.getCookie(), fileType, autoFormCookie.getToken());
        // The file is null when the store gave no file or the call failed.
        if (file == null) {
            return ErrorCodeEnum.ERR_20052.setErrorCode(new Result());
        }
        Result result = new Result();
        result.addParam("referenceId", referenceId);
        result.addParam("transactionId", advice.getTransactionId());
        result.addParam("product", advice.getProduct());
        result.addParam("fileType", fileType);
        result.addParam("file", file);
        return result;
    }
}
