// Stand-in for the Fabric host: the services manager, giving access to server properties.
package com.konylabs.middleware.api;

public class ServicesManager {
    private final ConfigurableParametersHelper configurableParametersHelper = new ConfigurableParametersHelper();

    public ConfigurableParametersHelper getConfigurableParametersHelper() {
        return configurableParametersHelper;
    }
}
