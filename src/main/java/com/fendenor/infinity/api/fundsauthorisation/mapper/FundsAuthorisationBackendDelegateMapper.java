package com.fendenor.infinity.api.fundsauthorisation.mapper;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.fundsauthorisation.backenddelegate.api.BlockedTransactionsBackendDelegate;
import com.fendenor.infinity.api.fundsauthorisation.backenddelegate.impl.BlockedTransactionBackendDelegateImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers BlockedTransactionBackendDelegateImpl as the implementation of
 * BlockedTransactionsBackendDelegate. Each further backend delegate interface of this module needs
 * its own put here.
 */
public class FundsAuthorisationBackendDelegateMapper implements DBPAPIMapper<BackendDelegate> {

    @Override
    public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
        Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> map = new HashMap<>();
        map.put(BlockedTransactionsBackendDelegate.class, BlockedTransactionBackendDelegateImpl.class);
        return map;
    }
}
