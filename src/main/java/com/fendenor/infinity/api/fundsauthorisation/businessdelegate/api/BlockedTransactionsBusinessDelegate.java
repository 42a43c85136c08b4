package com.fendenor.infinity.api.fundsauthorisation.businessdelegate.api;

import com.dbp.core.api.BusinessDelegate;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.fundsauthorisation.dto.Transactions;

import java.util.List;

/**
 * BlockedTransactions Logic Business Delegate Interface.
 *
 */
public interface BlockedTransactionsBusinessDelegate extends BusinessDelegate {


    /**
     * @return Business logic layer method to fetch the blocked funds of the bank account
     * @throws ApplicationException
     */
    List<Transactions> getBlockedFunds(Transactions inputTxnDTO, DataControllerRequest request) throws ApplicationException;
}
