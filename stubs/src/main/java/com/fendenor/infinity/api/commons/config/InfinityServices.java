// Stand-in for the Infinity commons library: a backend operation, as the parts' *APIServices enums name it.
package com.fendenor.infinity.api.commons.config;

public interface InfinityServices {
    String getServiceName();

    String getOperationName();
}
