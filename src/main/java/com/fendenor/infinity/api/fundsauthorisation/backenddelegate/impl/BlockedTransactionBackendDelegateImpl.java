package com.fendenor.infinity.api.fundsauthorisation.backenddelegate.impl;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.fundsauthorisation.backenddelegate.api.BlockedTransactionsBackendDelegate;
import com.fendenor.infinity.api.fundsauthorisation.config.FundsAuthorisationAPIServices;
import com.fendenor.infinity.api.fundsauthorisation.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.fundsauthorisation.dto.Transactions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedTransactionBackendDelegateImpl implements BlockedTransactionsBackendDelegate {

    private static final Logger LOG = LogManager.getLogger(BlockedTransactionBackendDelegateImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Transactions> getBlockedFundsFromBackend(Transactions inputTxnDTO, DataControllerRequest request)
            throws ApplicationException {
        // Returns one Transactions per accountReservations entry. A missing array gives an empty
        // list.
        List<Transactions> blockedTxns = new ArrayList<Transactions>();
        try {
            Map<String, Object> inputMap = new HashMap<>();
            Map<String, Object> headerMap = new HashMap<>();
            inputMap.put("accountID", inputTxnDTO.getAccountId());

            // get the response from MS
            String serviceResponse = Executor.invokeService(FundsAuthorisationAPIServices.FUNDSAUTORISATIONMSJASON_GETBLOCKEDFUNDS,
                    inputMap, headerMap);
            JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
            if (serviceResponseJSON != null) {
                JSONArray accountReservations = serviceResponseJSON.has("accountReservations")
                        ? serviceResponseJSON.getJSONArray("accountReservations") : null;
                if (accountReservations != null) {
                    for (int i = 0; i < accountReservations.length(); i++) {
                        JSONObject txnObject = accountReservations.getJSONObject(i);
                        Transactions txnDTO = new Transactions();

                        // An entry with a non-blank errorCode ends the scan and returns only the
                        // entries collected before it.
                        if (txnObject.has("errorCode") && StringUtils.isNotBlank(txnObject.getString("errorCode"))) {
                            return blockedTxns;
                        }
                        // getString throws when a present value is not a string. That lands in the
                        // catch below and becomes ERR_20041.
                        if (txnObject.has("accountKey") && StringUtils.isNotBlank(txnObject.getString("accountKey"))) {
                            txnDTO.setAccountId(txnObject.getString("accountKey"));
                        }
                        if (txnObject.has("reserveAlternateKey")
                                && StringUtils.isNotBlank(txnObject.getString("reserveAlternateKey"))) {
                            txnDTO.setTransactionReference(txnObject.getString("reserveAlternateKey"));
                        }
                        if (txnObject.has("description") && StringUtils.isNotBlank(txnObject.getString("description"))) {
                            txnDTO.setLockReason(txnObject.getString("description"));
                        }
                        if (txnObject.has("fromDate") && StringUtils.isNotBlank(txnObject.getString("fromDate"))) {
                            String fromDate = txnObject.getString("fromDate");
                            txnDTO.setFromDate(convertDate(fromDate));
                        }
                        if (txnObject.has("toDate") && StringUtils.isNotBlank(txnObject.getString("toDate"))) {
                            String toDate = txnObject.getString("toDate");
                            txnDTO.setToDate(convertDate(toDate));
                        }
                        // Any JSON number is accepted and stored as a double. A non-numeric amount
                        // fails the cast and becomes ERR_20041.
                        if (txnObject.has("amount")) {
                            double lockedAmount = 0;
                            Object amount = txnObject.get("amount");
                            if (amount instanceof Integer) {
                                lockedAmount = ((Number) amount).doubleValue();
                            } else {
                                lockedAmount = ((Number) amount).doubleValue();
                            }
                            txnDTO.setLockedAmount(lockedAmount);
                        }
                        blockedTxns.add(txnDTO);
                    }
                }
            } else {
                LOG.error("Funds Authorisation Int API failed to fetch the blocked transactions details ");
                throw new ApplicationException(ErrorCodeEnum.ERR_20041);
            }

        } catch (Exception e) {
            // Parse, cast and service failures all surface as ERR_20041.
            LOG.error("Funds Authorisation Int API failed to fetch the blocked transactions details " + e);
            throw new ApplicationException(ErrorCodeEnum.ERR_20041);
        }
        return blockedTxns;
    }

    /**
     * Turns yyyy-MM-dd into yyyy-MM-dd'T'HH:mm:ss'Z'. Parse and format use the same JVM default
     * zone, so the time is always 00:00:00 and Z is a literal suffix. parse reads only the leading
     * text, so characters after the date are ignored. Unparseable input gives null.
     */
    public String convertDate(String dateString) {
        Date date = null;
        // Formatters are created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            LOG.error("Unable to parse Date" + e);
            return null;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return outputFormat.format(date);
    }

}
