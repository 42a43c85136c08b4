package com.fendenor.infinity.api.servicerequest.config;

import com.konylabs.middleware.api.ServicesManagerHelper;
import com.konylabs.middleware.exceptions.MiddlewareException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server properties of the service requests, each read under its own name.
 */
public enum ServerConfigurations {

    SERVICE_REQUEST_STREAM_NAME,
    SERVICE_REQUEST_TOPIC,
    SERVICE_REQUEST_CONSUMER,
    SERVICE_REQUEST_DEPLOYMENT_PLATFORM,
    SERVICE_REQUEST_AUTHORIZATION_KEY,
    SERVICE_REQUEST_ROLE_ID,
    SERVICE_REQUEST_AZURE_BOOTSTRAP_SERVER,
    SERVICE_REQUEST_AZURE_SECURITY_PROTOCOL,
    SERVICE_REQUEST_AZURE_SASL_MECHANISM,
    SERVICE_REQUEST_AZURE_CONNECTION_STRING,
    SERVICE_REQUEST_AWS_ACCESS_KEY,
    SERVICE_REQUEST_AWS_ACCESS_SECRET,
    SERVICE_REQUEST_AWS_REGION;

    private static final Logger LOG = LogManager.getLogger(ServerConfigurations.class);

    /**
     * @return the value of the server property
     * @throws MiddlewareException when the property is not set
     */
    public String getValue() throws MiddlewareException {
        String value = ServicesManagerHelper.getServicesManager().getConfigurableParametersHelper()
                .getServerProperty(name());
        if (StringUtils.isBlank(value)) {
            throw new MiddlewareException("Server property " + name() + " is not set");
        }
        return value;
    }

    /**
     * @return the value of the server property, or null when it is not set
     */
    public String getValueIfExists() {
        try {
            return getValue();
        } catch (MiddlewareException e) {
            LOG.debug(e.getMessage());
            return null;
        }
    }
}
