// Stand-in for the Fabric host: server properties, read from system properties, then the environment.
package com.konylabs.middleware.api;

public class ConfigurableParametersHelper {
    public String getServerProperty(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
