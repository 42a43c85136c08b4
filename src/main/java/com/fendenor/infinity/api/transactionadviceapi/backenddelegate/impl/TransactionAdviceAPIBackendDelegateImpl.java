/*
 * Calls the three AutoFormJSON operations through Executor.invokeService and turns each JSON reply
 * into a result. login yields the session cookie and an optional token. search lists the advices,
 * and download yields the advice file as bytes. The cookie from login is sent as the Cookie header
 * on search and download, and the token as the token header on search, so login has to come first.
 * login and download log and return null when the call fails or the reply lacks the value, while
 * search throws ApplicationException.
 */
package com.fendenor.infinity.api.transactionadviceapi.backenddelegate.impl;

import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.transactionadviceapi.backenddelegate.api.TransactionAdviceAPIBackendDelegate;
import com.fendenor.infinity.api.transactionadviceapi.config.TransactionAdviceAPIServices;
import com.fendenor.infinity.api.transactionadviceapi.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormCookie;
import com.fendenor.infinity.api.transactionadviceapi.dto.AutoFormDownload;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionAdviceAPIBackendDelegateImpl implements TransactionAdviceAPIBackendDelegate {

    private static final Logger LOG = LogManager.getLogger(TransactionAdviceAPIBackendDelegateImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public AutoFormCookie login(String userName) {
        try {
            Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("userName", userName);
            JSONObject loginJSON = Utilities.convertStringToJSON(
                    Executor.invokeService(TransactionAdviceAPIServices.AUTOFORMJSON_LOGIN, inputMap, new HashMap<>()));
            // optString gives an empty string for a missing key, so a missing, blank or unparsed
            // cookie is treated the same as a failed login.
            if (loginJSON == null || StringUtils.isBlank(loginJSON.optString("cookie"))) {
                LOG.error("AutoForm login gave no cookie for the user " + userName);
                return null;
            }
            AutoFormCookie autoFormCookie = new AutoFormCookie();
            autoFormCookie.setCookie(loginJSON.getString("cookie"));
            // The token may be absent from the reply; it is then null rather than an empty string.
            autoFormCookie.setToken(loginJSON.optString("token", null));
            return autoFormCookie;
        } catch (ApplicationException e) {
            LOG.error("AutoForm login failed " + e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] download(String accountId, String transactionId, String product, String referenceId,
            String headerCookie) {
        try {
            Map<String, Object> inputMap = new HashMap<>();
            Map<String, Object> headerMap = new HashMap<>();
            inputMap.put("accountId", accountId);
            inputMap.put("transactionId", transactionId);
            inputMap.put("product", product);
            inputMap.put("referenceId", referenceId);
            // The session cookie goes in as a header, not as input; unlike search, no token header
            // is sent.
            headerMap.put("Cookie", headerCookie);
            JSONObject downloadJSON = Utilities.convertStringToJSON(
                    Executor.invokeService(TransactionAdviceAPIServices.AUTOFORMJSON_DOWNLOAD, inputMap, headerMap));
            // A reply with a missing or blank file field fails here, before any decoding is tried.
            if (downloadJSON == null || StringUtils.isBlank(downloadJSON.optString("file"))) {
                LOG.error("AutoForm gave no file for the transaction " + transactionId);
                return null;
            }
            // The file arrives as base64 text for the basic decoder; any character outside that
            // alphabet makes decode throw IllegalArgumentException, which the catch below turns
            // into null like a failed call.
            return Base64.getDecoder().decode(downloadJSON.getString("file"));
        } catch (ApplicationException | IllegalArgumentException e) {
            LOG.error("AutoForm download failed " + e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AutoFormDownload search(String customerId, String fileType, String headerCookie, String headerToken)
            throws ApplicationException {
        Map<String, Object> inputMap = new HashMap<>();
        Map<String, Object> headerMap = new HashMap<>();
        inputMap.put("customerId", customerId);
        inputMap.put("fileType", fileType);
        headerMap.put("Cookie", headerCookie);
        headerMap.put("token", headerToken);
        JSONObject searchJSON = Utilities.convertStringToJSON(
                Executor.invokeService(TransactionAdviceAPIServices.AUTOFORMJSON_SEARCH, inputMap, headerMap));
        // Only a reply that did not parse is an error; a reply without advices still gives an
        // empty result.
        if (searchJSON == null) {
            throw new ApplicationException(ErrorCodeEnum.ERR_20052);
        }
        AutoFormDownload autoFormDownload = new AutoFormDownload();
        JSONArray advices = searchJSON.optJSONArray("advices");
        // optJSONArray gives null for a missing or non-array advices field, and the null check in
        // the condition then ends the loop at once. Each element must be an object, or
        // getJSONObject throws JSONException, which is not caught here.
        for (int i = 0; advices != null && i < advices.length(); i++) {
            JSONObject adviceObject = advices.getJSONObject(i);
            AutoFormDownload.Advice advice = new AutoFormDownload.Advice();
            // Missing fields become null, not empty strings; the business delegate turns a null
            // date into an empty string before filtering.
            advice.setReferenceId(adviceObject.optString("referenceId", null));
            advice.setTransactionId(adviceObject.optString("transactionId", null));
            advice.setProduct(adviceObject.optString("product", null));
            advice.setDate(adviceObject.optString("date", null));
            // Adds to the list a new AutoFormDownload starts with, so no list has to be set first.
            autoFormDownload.getAdvices().add(advice);
        }
        return autoFormDownload;
    }
}
