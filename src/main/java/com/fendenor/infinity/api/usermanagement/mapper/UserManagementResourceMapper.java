/*
 * Registers the user-management resource with the platform by pairing the resource interface with
 * its implementation class.
 */
package com.fendenor.infinity.api.usermanagement.mapper;

import com.dbp.core.api.Resource;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.infinity.api.usermanagement.resource.api.UserManagementResource;
import com.fendenor.infinity.api.usermanagement.resource.impl.UserManagementResourceImpl;

import java.util.HashMap;
import java.util.Map;

public class UserManagementResourceMapper implements DBPAPIMapper<Resource> {

    @Override
    public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
        // A new map is built on each call and holds one entry.
        Map<Class<? extends Resource>, Class<? extends Resource>> map = new HashMap<>();
        map.put(UserManagementResource.class, UserManagementResourceImpl.class);
        return map;
    }
}
