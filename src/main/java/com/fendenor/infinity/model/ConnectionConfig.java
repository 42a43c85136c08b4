package com.fendenor.infinity.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Fabric connection settings of one application type, read from {@value #SETTINGS_FILE} on the class path as
 * {@code <applicationType>.<setting>}; a type the file does not name gets the Retail ones. The
 * {@value #HOST_URL_SETTING} system property (else environment variable) replaces the host URL of the file.
 */
public class ConnectionConfig {

	public static final String SETTINGS_FILE = "origination-connection.properties";
	public static final String HOST_URL_SETTING = "ORIGINATION_HOST_URL";
	private static final String DEFAULT_APPLICATION_TYPE = "Retail";

	private final Properties settings;
	private final String prefix;

	private ConnectionConfig(Properties settings, String applicationType) {
		this.settings = settings;
		this.prefix = applicationType + ".";
	}

	/**
	 * Reads the file anew on each call. A missing file raises IllegalStateException, and a read
	 * failure raises UncheckedIOException.
	 */
	public static ConnectionConfig getConfig(String applicationType) {
		Properties settings = new Properties();
		try (InputStream in = ConnectionConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
			if (in == null) {
				throw new IllegalStateException(SETTINGS_FILE + " is not on the class path");
			}
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A type counts as configured only when it has a hostUrl entry. For example, "SME" without
		// "SME.hostUrl" reads every setting as "Retail.*".
		return new ConnectionConfig(settings,
				settings.containsKey(applicationType + ".hostUrl") ? applicationType : DEFAULT_APPLICATION_TYPE);
	}

	private String get(String name) {
		// A missing setting reads as an empty string, never null, with surrounding white space
		// removed.
		return settings.getProperty(prefix + name, "").trim();
	}

	public String getHostUrl() {
		// The system property wins over the environment variable. Either one replaces the file's
		// host URL only when it is not blank.
		String hostUrl = System.getProperty(HOST_URL_SETTING, System.getenv(HOST_URL_SETTING));
		return StringUtils.isNotBlank(hostUrl) ? hostUrl : get("hostUrl");
	}

	/** The identity service login URL on the host; blank when no identity path is set (no claims token then). */
	public String getIdentityUrl() {
		String identityPath = get("identityPath");
		return identityPath.isEmpty() ? "" : getHostUrl() + identityPath;
	}

	public String getUserName() {
		return get("userName");
	}

	public String getPassword() {
		return get("password");
	}

	public String getAppKey() {
		return get("appKey");
	}

	public String getAppSecret() {
		return get("appSecret");
	}

	public String getErrorProcess() {
		return get("errorProcess");
	}

	public String getEventServiceName() {
		return get("eventServiceName");
	}

	public String getEventOperationName() {
		return get("eventOperationName");
	}
}
