/*
 * Pairs the TransactionAdviceResource interface with TransactionAdviceResourceImpl in the map
 * given to the DBP API framework. Each call returns a new one-entry map.
 */
package com.fendenor.infinity.api.transactionadviceapi.mapper;

import com.dbp.core.api.Resource;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.transactionadviceapi.resource.api.TransactionAdviceResource;
import com.fendenor.infinity.api.transactionadviceapi.resource.impl.TransactionAdviceResourceImpl;

import java.util.HashMap;
import java.util.Map;

public class TransactionAdviceResourceMapper implements DBPAPIMapper<Resource> {

    @Override
    public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
        Map<Class<? extends Resource>, Class<? extends Resource>> map = new HashMap<>();
        map.put(TransactionAdviceResource.class, TransactionAdviceResourceImpl.class);
        return map;
    }
}
