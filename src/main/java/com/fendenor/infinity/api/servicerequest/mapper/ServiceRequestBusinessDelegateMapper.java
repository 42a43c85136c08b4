package com.fendenor.infinity.api.servicerequest.mapper;

import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.servicerequest.businessdelegate.api.ServiceRequestAPIBusinessDelegate;
import com.fendenor.infinity.api.servicerequest.businessdelegate.impl.ServiceRequestAPIBusinessDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequestBusinessDelegateMapper implements DBPAPIMapper<BusinessDelegate> {

    @Override
    public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
        Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> map = new HashMap<>();
        map.put(ServiceRequestAPIBusinessDelegate.class, ServiceRequestAPIBusinessDelegateImpl.class);
        return map;
    }
}
