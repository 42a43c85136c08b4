// Stand-in for the Fabric host: hands out the services manager.
package com.konylabs.middleware.api;

import com.konylabs.middleware.exceptions.MiddlewareException;

public class ServicesManagerHelper {
    private static final ServicesManager SERVICES_MANAGER = new ServicesManager();

    public static ServicesManager getServicesManager() throws MiddlewareException {
        return SERVICES_MANAGER;
    }
}
