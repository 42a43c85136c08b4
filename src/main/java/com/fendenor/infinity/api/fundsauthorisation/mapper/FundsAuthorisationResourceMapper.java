package com.fendenor.infinity.api.fundsauthorisation.mapper;

import com.dbp.core.api.Resource;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.fundsauthorisation.resource.api.BlockedTransactionsResource;
import com.fendenor.infinity.api.fundsauthorisation.resource.impl.BlockedTransactionsResourceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers BlockedTransactionsResourceImpl for BlockedTransactionsResource. Each further resource
 * interface of this module needs its own put here.
 */
public class FundsAuthorisationResourceMapper implements DBPAPIMapper<Resource> {

    @Override
    public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
        Map<Class<? extends Resource>, Class<? extends Resource>> map = new HashMap<>();
        map.put(BlockedTransactionsResource.class, BlockedTransactionsResourceImpl.class);
        return map;
    }
}
