package com.fendenor.infinity.api.usermanagement.utils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UserManagementUtils {

	private static final Logger LOG = Logger.getLogger(UserManagementUtils.class);

	public static Properties loadProps(String fileName) {

		Properties properties = new Properties();
		try (InputStream inputStream = UserManagementUtils.class.getClassLoader()
				.getResourceAsStream(fileName + ".properties")) {
			properties.load(inputStream);
		} catch (Exception e) {
			LOG.error("Error while loading properties", e);
		}
		return properties;
	}
}
