// Stand-in for the DBP API framework: registers resource mappings.
package com.dbp.core.api.factory;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.DBPAPIMapper;
import com.dbp.core.api.Resource;

public interface ResourceFactory {
    void registerResourceMappings(DBPAPIMapper<Resource> mapper, APIImplementationTypes type);
}
