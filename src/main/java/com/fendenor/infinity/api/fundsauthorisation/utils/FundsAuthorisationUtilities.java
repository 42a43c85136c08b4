package com.fendenor.infinity.api.fundsauthorisation.utils;

import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.fundsauthorisation.config.FundsAuthorisationAPIServices;
import com.fendenor.infinity.api.fundsauthorisation.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.fundsauthorisation.constants.FendenorConstants;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class FundsAuthorisationUtilities {

    private static final Logger LOG = LogManager.getLogger(FundsAuthorisationUtilities.class);

    /**
     * Validity passed to the cache for a company id; 3600000 ms is one hour.
     */
    private static final long COMPANY_CACHE_VALIDITY = 3600000;

    /**
     * The account id prefixed with the company (legal entity) of the request's customer in the T24 backend,
     * from the cache when it is there, else from the customer's backend identifier.
     */
    public static String getAccountIdWithCompanyFromCache(String accountId, DataControllerRequest request)
            throws ApplicationException {
        String customerId = request.getParameter(FendenorConstants.PARAM_CUSTOMER_ID);
        // The key is per customer, not per account, so every account of a customer gets the same
        // company. A missing customer id yields the key "null_" followed by COMPANYID.
        String cacheKey = customerId + "_" + FendenorConstants.COMPANYID;
        String companyId = (String) CacheImpl.FABRIC_CACHE.getCache().get(cacheKey);
        // A missing or blank cache entry triggers the backend lookup. Only a non-blank company id
        // is ever stored, since the lookup throws otherwise.
        if (StringUtils.isBlank(companyId)) {
            companyId = getCompanyIdFromBackendIdentifier(customerId);
            CacheImpl.FABRIC_CACHE.getCache().add(cacheKey, companyId, COMPANY_CACHE_VALIDITY);
        }
        // For example, company "GB001" and account "123456" give "GB001-123456".
        return companyId + "-" + accountId;
    }

    /**
     * Filters the backend identifiers on CUSTOMER_ID equal to the given id and BACKEND_TYPE equal
     * to CONSTANT_TEMPLATE_NAME. It takes COMPANY_ID from the first match only. A null response,
     * no match or a blank company id throws ERR_20044.
     */
    private static String getCompanyIdFromBackendIdentifier(String customerId) throws ApplicationException {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put(FendenorConstants.PARAM_DOLLAR_FILTER, FendenorConstants.CUSTOMER_ID + FendenorConstants.EQUAL
                + customerId + FendenorConstants.AND + FendenorConstants.BACKEND_TYPE + FendenorConstants.EQUAL
                + FendenorConstants.CONSTANT_TEMPLATE_NAME);
        String response = Executor.invokeService(FundsAuthorisationAPIServices.DBXDB_BACKENDIDENTIFIER_GET, inputMap,
                new HashMap<>());
        JSONObject responseJSON = Utilities.convertStringToJSON(response);
        JSONArray identifiers = responseJSON == null ? null
                : responseJSON.optJSONArray(FendenorConstants.DS_BACKEND_IDENTIFIER);
        if (identifiers != null && identifiers.length() > 0) {
            String companyId = identifiers.getJSONObject(0).optString(FendenorConstants.COMPANY_ID);
            if (StringUtils.isNotBlank(companyId)) {
                return companyId;
            }
        }
        LOG.error("No company found for the customer in the backend identifiers");
        throw new ApplicationException(ErrorCodeEnum.ERR_20044);
    }
}
