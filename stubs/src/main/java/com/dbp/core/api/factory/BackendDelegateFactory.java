// Stand-in for the DBP API framework: registers backend-delegate mappings.
package com.dbp.core.api.factory;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;

public interface BackendDelegateFactory {
    void registerBackendDelegateMappings(DBPAPIMapper<BackendDelegate> mapper, APIImplementationTypes type);
}
