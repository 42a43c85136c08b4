/*
 * Supplies the implementation class for the user-management business delegate interface.
 * UserManagementResourceImpl requests that interface through
 * DBPAPIAbstractFactoryImpl.getBusinessDelegate.
 */
package com.fendenor.infinity.api.usermanagement.mapper;

import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.usermanagement.businessdelegate.api.UserManagementBusinessDelegate;
import com.fendenor.infinity.api.usermanagement.businessdelegate.impl.UserManagementBusinessDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class UserManagementBusinessDelegateMapper implements DBPAPIMapper<BusinessDelegate> {

    @Override
    public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
        // A new map is built on each call and holds exactly one pair from interface to
        // implementation.
        Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> map = new HashMap<>();
        map.put(UserManagementBusinessDelegate.class, UserManagementBusinessDelegateImpl.class);
        return map;
    }
}
