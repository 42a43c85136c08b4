package com.fendenor.infinity.api.fundsauthorisation.mapper;

import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.fundsauthorisation.businessdelegate.api.BlockedTransactionsBusinessDelegate;
import com.fendenor.infinity.api.fundsauthorisation.businessdelegate.impl.BlockedTransactionsBusinessDelegateImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers BlockedTransactionsBusinessDelegateImpl as the implementation of
 * BlockedTransactionsBusinessDelegate. Each further business delegate interface of this module
 * needs its own entry in this map.
 */
public class FundsAuthorisationBusinessDelegateMapper implements DBPAPIMapper<BusinessDelegate> {

    @Override
    public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
        Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> map = new HashMap<>();
        map.put(BlockedTransactionsBusinessDelegate.class, BlockedTransactionsBusinessDelegateImpl.class);
        return map;
    }
}
