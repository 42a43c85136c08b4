/*
 * Registers the user-management backend delegate with the platform. getAPIMappings pairs the
 * interface with its implementation class, so a lookup by the interface can yield that class.
 */
package com.fendenor.infinity.api.usermanagement.mapper;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.usermanagement.backenddelegate.api.UserManagementAPIBackendDelegate;
import com.fendenor.infinity.api.usermanagement.backenddelegate.impl.UserManagementAPIBackendDelegateImpl;

import java.util.HashMap;
import java.util.Map;

public class UserManagementBackendDelegateMapper implements DBPAPIMapper<BackendDelegate> {

    @Override
    public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
        // A new map is built on each call and holds exactly one pair from interface to
        // implementation.
        Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> map = new HashMap<>();
        map.put(UserManagementAPIBackendDelegate.class, UserManagementAPIBackendDelegateImpl.class);
        return map;
    }
}
