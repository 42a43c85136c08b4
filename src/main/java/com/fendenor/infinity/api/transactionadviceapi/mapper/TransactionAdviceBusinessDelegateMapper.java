/*
 * Tells the DBP API factory which class implements TransactionAdviceBusinessDelegate. The
 * resource's getBusinessDelegate lookup by that interface then gets
 * TransactionAdviceBusinessDelegateImpl. Each call builds a fresh map holding that single pair.
 */
package com.fendenor.infinity.api.transactionadviceapi.mapper;

import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.transactionadviceapi.businessdelegate.api.TransactionAdviceBusinessDelegate;
import com.fendenor.infinity.api.transactionadviceapi.businessdelegate.impl.TransactionAdviceBusinessDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class TransactionAdviceBusinessDelegateMapper implements DBPAPIMapper<BusinessDelegate> {

    @Override
    public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
        Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> map = new HashMap<>();
        map.put(TransactionAdviceBusinessDelegate.class, TransactionAdviceBusinessDelegateImpl.class);
        return map;
    }
}
