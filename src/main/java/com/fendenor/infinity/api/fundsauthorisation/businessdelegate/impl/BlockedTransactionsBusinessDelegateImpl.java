package com.fendenor.infinity.api.fundsauthorisation.businessdelegate.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.fundsauthorisation.backenddelegate.api.BlockedTransactionsBackendDelegate;
import com.fendenor.infinity.api.fundsauthorisation.businessdelegate.api.BlockedTransactionsBusinessDelegate;
import com.fendenor.infinity.api.fundsauthorisation.dto.Transactions;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of Business delegate class to return funds that is blocked.
 *
 */
public class BlockedTransactionsBusinessDelegateImpl implements BlockedTransactionsBusinessDelegate {

    private static final Logger LOG = LogManager.getLogger(BlockedTransactionsBusinessDelegateImpl.class);

    /**
     * Logic layer of the business service method to fetch the blocked funds on given account
     *
     * @throws ApplicationException
     */
    @Override
    public List<Transactions> getBlockedFunds(Transactions inputTxnDTO, DataControllerRequest request)
            throws ApplicationException {
        // The backend delegate is looked up through the factory on each call, not held in a field.
        // The interface resolves to the class registered for it in
        // FundsAuthorisationBackendDelegateMapper.
        BlockedTransactionsBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(BlockedTransactionsBackendDelegate.class);

        // fetch blocked funds
        return backendDelegate.getBlockedFundsFromBackend(inputTxnDTO, request);
    }
}
