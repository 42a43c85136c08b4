package com.fendenor.infinity.api.servicerequest.mapper;

import com.dbp.core.api.Resource;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.servicerequest.resource.api.ServiceRequestResource;
import com.fendenor.infinity.api.servicerequest.resource.impl.ServiceRequestResourceImpl;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequestResourceMapper implements DBPAPIMapper<Resource> {

    @Override
    public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
        Map<Class<? extends Resource>, Class<? extends Resource>> map = new HashMap<>();
        map.put(ServiceRequestResource.class, ServiceRequestResourceImpl.class);
        return map;
    }
}
