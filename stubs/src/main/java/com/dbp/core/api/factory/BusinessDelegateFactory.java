// Stand-in for the DBP API framework: registers business-delegate mappings.
package com.dbp.core.api.factory;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;

public interface BusinessDelegateFactory {
    void registerBusinessDelegateMappings(DBPAPIMapper<BusinessDelegate> mapper, APIImplementationTypes type);
}
