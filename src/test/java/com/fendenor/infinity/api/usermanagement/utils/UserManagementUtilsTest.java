/*
 * Tests that UserManagementUtils.loadProps reads a properties file from the classpath by its base
 * name and gives back an empty Properties, not null, for a name that is not there.
 */
package com.fendenor.infinity.api.usermanagement.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class UserManagementUtilsTest {

    @Test
    void loadsAPropertiesFileFromTheClasspathAndNothingForAMissingOne() {
        Properties properties = UserManagementUtils.loadProps("usermanagementtest");

        assertEquals("Electronic", properties.getProperty("communication.type"));
        assertEquals("Email", properties.getProperty("communication.subtype"));
        // A missing file yields an empty result rather than an exception.
        assertTrue(UserManagementUtils.loadProps("missing").isEmpty());
    }
}
