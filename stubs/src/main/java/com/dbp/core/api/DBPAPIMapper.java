// Stand-in for the DBP API framework: the interface-to-implementation map that a part registers.
package com.dbp.core.api;

import java.util.Map;

public interface DBPAPIMapper<T> {
    Map<Class<? extends T>, Class<? extends T>> getAPIMappings();
}
