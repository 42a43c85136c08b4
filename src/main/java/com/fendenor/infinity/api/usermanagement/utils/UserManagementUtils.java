/*
 * Loads a classpath properties resource by base name, logging failures and returning whatever
 * properties were read.
 */
package com.fendenor.infinity.api.usermanagement.utils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserManagementUtils {

    private static final Logger LOG = LogManager.getLogger(UserManagementUtils.class);

    public static Properties loadProps(String fileName) {
        Properties properties = new Properties();
        try {
           // For example, "app" resolves to "app.properties"; a missing resource yields a null
           // stream, so the load fails and the catch below handles it.
           try(InputStream stream = UserManagementUtils.class.getClassLoader().getResourceAsStream(fileName + ".properties");) {
           properties.load(stream);
           }

        } catch (Exception e) {
           LOG.error("Error while loading properties", e);
        }
        // Never null: on failure this is empty or partly filled.
        return properties;
    }
}
