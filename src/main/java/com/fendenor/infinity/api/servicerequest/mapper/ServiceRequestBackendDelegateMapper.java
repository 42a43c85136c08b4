package com.fendenor.infinity.api.servicerequest.mapper;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.servicerequest.backenddelegate.api.ServiceRequestAPIBackendDelegate;
import com.fendenor.infinity.api.servicerequest.backenddelegate.impl.ServiceRequestAPIBackendDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequestBackendDelegateMapper implements DBPAPIMapper<BackendDelegate> {

    @Override
    public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
        Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> map = new HashMap<>();
        map.put(ServiceRequestAPIBackendDelegate.class, ServiceRequestAPIBackendDelegateImpl.class);
        return map;
    }
}
