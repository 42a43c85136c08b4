/*
 * Tells the DBP API factory which class implements TransactionAdviceAPIBackendDelegate. The
 * business delegate's getBackendDelegate lookup by that interface then gets
 * TransactionAdviceAPIBackendDelegateImpl. Each call builds a fresh map holding that single pair.
 */
package com.fendenor.infinity.api.transactionadviceapi.mapper;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.transactionadviceapi.backenddelegate.api.TransactionAdviceAPIBackendDelegate;
import com.fendenor.infinity.api.transactionadviceapi.backenddelegate.impl.TransactionAdviceAPIBackendDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class TransactionAdviceBackendDelegateMapper implements DBPAPIMapper<BackendDelegate> {

    @Override
    public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
        Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> map = new HashMap<>();
        map.put(TransactionAdviceAPIBackendDelegate.class, TransactionAdviceAPIBackendDelegateImpl.class);
        return map;
    }
}
