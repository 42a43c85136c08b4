/*
 * Stores backend signing certificates under a backend name, saving them through remote database
 * services called via Executor and keeping two lookups in memory: a process-local map of names
 * registered here, and a shared fabric cache holding each certificate as Jackson JSON.
 * Registration reads the stored record first, then creates or updates it, and records the name
 * locally only after the service confirms. Lookups try the shared cache, fall back to the
 * database, and refill the cache on a hit. Each service helper logs and swallows call failures,
 * then treats the response as absent unless its first "backendcertificate" entry has the requested
 * BackendName, compared ignoring case.
 */
package com.fendenor.infinity.transact.tokenmanager.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.fendenor.infinity.transact.tokenmanager.exception.CertificateNotRegisteredException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class BackendCertificateStore {

	private static final Logger LOG = Logger.getLogger(BackendCertificateStore.class);

	/**
	 * Holds only the certificates registered in this process; isBackendCertificateRegistered reads
	 * it and getBackendCertificate never does. It is a ConcurrentHashMap because
	 * removeBackendCertificate is not synchronized and can change it while a registration runs.
	 */
	private static final Map<String, BackendCertificate> certificatesMap = new ConcurrentHashMap<String, BackendCertificate>();
	/**
	 * Lifetime passed with every entry that storeToCache adds to the shared cache; 3,600,000 is
	 * one hour counted in milliseconds.
	 */
	private static long validity = 3600000;

	/**
	 * Registers backend certificate
	 *
	 * @param certificateName
	 * @param backendCertificate
	 * @throws CertificateNotRegisteredException
	 */
	public static synchronized void registerBackendCertificate(String certificateName, BackendCertificate backendCertificate)
			throws CertificateNotRegisteredException {
		LOG.debug("Registering backend-certificate with name: " + certificateName);

		// The stored record decides between create and update. A missing record, a name that
		// differs, or a blank id (getStringFromJson gives "" when "id" is absent) leads to create;
		// otherwise the stored id is reused, so a record with id "7" is updated in place rather
		// than duplicated.
		BackendCertificate backendCertificatedb = getBackendCertificatefromDB(certificateName);
		Boolean registered;

		if (backendCertificatedb == null || !StringUtils.equalsIgnoreCase(backendCertificatedb.getBackendName(), certificateName)
				|| StringUtils.isBlank(backendCertificatedb.getId())) {
			registered = createBackendCertificate(certificateName, backendCertificate);

		} else {
			registered = updateBackendCertificate(certificateName, backendCertificatedb.getId(), backendCertificate);
		}

		// A false result from either helper covers a thrown service call, an empty response and a
		// name mismatch alike, so the caller cannot tell these apart.
		if (!registered) {
			throw new CertificateNotRegisteredException("Backend-certificate not registered with name: " + certificateName);
		}
		// The local map keeps the caller's object, not the stored record. The shared cache is not
		// touched here, so getBackendCertificate can keep returning an entry cached before this
		// call until it expires.
		certificatesMap.put(certificateName, backendCertificate);

		LOG.debug("Registered backend-certificate with name: " + certificateName);
	}

	/**
	 * Unlike the other public members this is an instance method. The local entry is removed
	 * whatever the delete service returns, and the shared cache entry is left to expire.
	 */
	public void removeBackendCertificate(String certificateName) {
		LOG.debug("Removing backend-certificate with name: " + certificateName);

		BackendCertificate backendCertificate = deleteBackendCertificatefromDB(certificateName);
		certificatesMap.remove(certificateName);

		// A null record or blank name means the delete response did not echo a matching record;
		// this is only logged, never thrown.
		if (backendCertificate == null || StringUtils.isBlank(backendCertificate.getBackendName())) {

			LOG.debug("Couldn't find backend-certificate to delete with name: " + certificateName);
		} else {

			LOG.debug("Removed backend-certificate with name: " + certificateName);
		}
	}

	/**
	 * check if Certificate is registered or not
	 *
	 * @param certificateName
	 */
	public static boolean isBackendCertificateRegistered(String certificateName) {
		// Returns true only for names registered through this class in the current process, so a
		// certificate that exists in the database but was registered elsewhere reports false.
		return certificatesMap.containsKey(certificateName);
	}

	/**
	 * Gets the backend certificate from cache or from DB
	 *
	 * @param certificateName
	 * @return backendCertificate
	 * @throws CertificateNotRegisteredException
	 */
	public static BackendCertificate getBackendCertificate(String certificateName) throws CertificateNotRegisteredException {

		try {
			// getFromCache returns an empty BackendCertificate instead of throwing when reading or
			// parsing fails, so the name check below rejects both a miss and an entry stored for
			// another name.
			BackendCertificate backendCertificate = getFromCache(certificateName);
			if (backendCertificate != null && StringUtils.equalsIgnoreCase(backendCertificate.getBackendName(), certificateName)) {
				return backendCertificate;
			}
		} catch (Exception e) {

			LOG.error("Couldn't get certificate from Cache");
		}

		// On a cache miss the database is asked; a hit is cached under the name as the caller
		// spelled it, which the case-insensitive check above still accepts.
		BackendCertificate backendCertificate = getBackendCertificatefromDB(certificateName);
		if (backendCertificate == null || StringUtils.isBlank(backendCertificate.getBackendName())) {

			LOG.error("Backend-certificate not found with name:" + certificateName);
			throw new CertificateNotRegisteredException("Application Certificate not Registered");
		} else {
			storeToCache(certificateName, backendCertificate);
			return backendCertificate;
		}

	}

	/**
	 * Builds the insert request with CertName fixed to "AUTH" and createdts from
	 * getCurrentTimeStamp; the result is true only when the service echoes back the same
	 * BackendName.
	 */
	private static Boolean createBackendCertificate(String certificateName, BackendCertificate backendCertificate) {

		Map<String, Object> inputMap = new HashMap<String, Object>();
		inputMap.put("BackendName", certificateName);
		inputMap.put("CertName", "AUTH");

		inputMap.put("CertPrivateKey", backendCertificate.getCertificatePrivateKey());
		inputMap.put("CertPublicKey", backendCertificate.getCertificatePublicKey());
		inputMap.put("CertificateEncryptionKey", backendCertificate.getCertificateEncryptionKey());
		inputMap.put("JWSAlgorithm", backendCertificate.getJwsAlgorithm());
		inputMap.put("PublicKeyServiceURL", backendCertificate.getGetPublicKeyServiceURL());
		inputMap.put("createdby", "INFINITY_AUTH_TOKEN_MANAGER");
		inputMap.put("createdts", getCurrentTimeStamp());

		String response = null;
		try {
			response = Executor.invokeService(BackendCertificateAPIServices.SERVICE_BACKEND_CERTIFICATE_CREATE, inputMap, null);
			LOG.debug("Backend Certificate response received");
		} catch (Exception e1) {
			LOG.error("Service call to dbxdb failed " + e1.toString());
		}

		// If the service call threw, response is still null here, and whatever the conversion
		// yields is checked below.
		JSONObject serviceResponseJSON = Utilities.convertStringToJSON(response);

		if (serviceResponseJSON == null) {
			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return false;
		}

		// Only the first array entry is examined, so a response listing several certificates
		// succeeds or fails on that one alone.
		if (serviceResponseJSON.has("backendcertificate") && serviceResponseJSON.getJSONArray("backendcertificate").length() > 0) {

			JSONObject responseObj = serviceResponseJSON.getJSONArray("backendcertificate").getJSONObject(0);
			if (StringUtils.equalsIgnoreCase(responseObj.getString("BackendName"), certificateName)) {
				return true;
			}

		}
		LOG.error("EmptyResponse no backend Certificate available for backend name");
		return false;
	}

	/**
	 * Sends a filter of the form "BackendName eq T24", with the name appended as given and no
	 * quoting, and maps the first matching record onto a new BackendCertificate.
	 */
	private static BackendCertificate getBackendCertificatefromDB(String backendCertificateName) {
		Map<String, Object> inputMap = new HashMap<String, Object>();

		StringBuffer queryString = new StringBuffer();
		queryString.append("BackendName ");
		queryString.append("eq ");
		queryString.append(backendCertificateName);
		String response = null;

		inputMap.put("$filter", queryString.toString());
		try {
			response = Executor.invokeService(BackendCertificateAPIServices.SERVICE_BACKEND_CERTIFICATE_GET, inputMap, null);
			LOG.debug("Backend Certificate response received");
		} catch (Exception e1) {
			LOG.error("Service call to dbxdb failed " + e1.toString());
		}

		JSONObject serviceResponseJSON = Utilities.convertStringToJSON(response);

		if (serviceResponseJSON == null) {
			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return null;
		}

		if (serviceResponseJSON.has("backendcertificate") && serviceResponseJSON.getJSONArray("backendcertificate").length() > 0) {

			JSONObject responseObj = serviceResponseJSON.getJSONArray("backendcertificate").getJSONObject(0);
			if (StringUtils.equalsIgnoreCase(responseObj.getString("BackendName"), backendCertificateName)) {

				BackendCertificate backendCertificate = new BackendCertificate();
				backendCertificate.setBackendName(getStringFromJson(responseObj, "BackendName"));
				backendCertificate.setCertificateEncryptionKey(getStringFromJson(responseObj, "CertificateEncryptionKey"));

				backendCertificate.setCertificatePrivateKey(getStringFromJson(responseObj, "CertPrivateKey"));
				backendCertificate.setCertificatePublicKey(getStringFromJson(responseObj, "CertPublicKey"));

				backendCertificate.setGetPublicKeyServiceURL(getStringFromJson(responseObj, "PublicKeyServiceURL"));
				backendCertificate.setId(getStringFromJson(responseObj, "id"));

				// The algorithm is parsed from its stored name; if the column is missing,
				// getStringFromJson hands "" to JWSAlgorithm.parse.
				backendCertificate.setJwsAlgorithm(JWSAlgorithm.parse(getStringFromJson(responseObj, "JWSAlgorithm")));

				return backendCertificate;
			}

			else {
				LOG.error("EmptyResponse no backend Certificate available for backend name");
				return null;

			}

		} else {
			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return null;
		}

	}

	/**
	 * Uses the same name filter as getBackendCertificatefromDB but calls the delete service,
	 * returning the record that the delete response echoes so the caller can log whether anything
	 * matched.
	 */
	private static BackendCertificate deleteBackendCertificatefromDB(String backendCertificateName) {
		Map<String, Object> inputMap = new HashMap<String, Object>();

		StringBuffer queryString = new StringBuffer();
		queryString.append("BackendName ");
		queryString.append("eq ");
		queryString.append(backendCertificateName);
		String response = null;

		inputMap.put("$filter", queryString.toString());
		try {
			response = Executor.invokeService(BackendCertificateAPIServices.SERVICE_BACKEND_CERTIFICATE_DELETE, inputMap, null);
			LOG.debug("Backend Certificate response received");
		} catch (Exception e1) {
			LOG.error("Service call to dbxdb failed " + e1.toString());
		}

		JSONObject serviceResponseJSON = Utilities.convertStringToJSON(response);

		if (serviceResponseJSON == null) {
			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return null;
		}

		if (serviceResponseJSON.has("backendcertificate") && serviceResponseJSON.getJSONArray("backendcertificate").length() > 0) {

			JSONObject responseObj = serviceResponseJSON.getJSONArray("backendcertificate").getJSONObject(0);
			if (StringUtils.equalsIgnoreCase(responseObj.getString("BackendName"), backendCertificateName)) {

				BackendCertificate backendCertificate = new BackendCertificate();
				backendCertificate.setBackendName(getStringFromJson(responseObj, "BackendName"));
				backendCertificate.setCertificateEncryptionKey(getStringFromJson(responseObj, "CertificateEncryptionKey"));

				backendCertificate.setCertificatePrivateKey(getStringFromJson(responseObj, "CertPrivateKey"));
				backendCertificate.setCertificatePublicKey(getStringFromJson(responseObj, "CertPublicKey"));

				backendCertificate.setGetPublicKeyServiceURL(getStringFromJson(responseObj, "PublicKeyServiceURL"));
				backendCertificate.setId(getStringFromJson(responseObj, "id"));

				backendCertificate.setJwsAlgorithm(JWSAlgorithm.parse(getStringFromJson(responseObj, "JWSAlgorithm")));

				return backendCertificate;
			}

			else {

				LOG.error("EmptyResponse no backend Certificate available for backend name");
				return null;

			}

		} else {

			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return null;
		}

	}

	/**
	 * Same fields as createBackendCertificate plus the stored id, which selects the row to change;
	 * it stamps modifiedby and lastmodifiedts, while createdby is sent again and createdts is not.
	 */
	private static Boolean updateBackendCertificate(String certificateName, String id, BackendCertificate backendCertificate) {

		Map<String, Object> inputMap = new HashMap<String, Object>();
		inputMap.put("id", id);

		inputMap.put("BackendName", certificateName);
		inputMap.put("CertName", "AUTH");

		inputMap.put("CertPrivateKey", backendCertificate.getCertificatePrivateKey());
		inputMap.put("CertPublicKey", backendCertificate.getCertificatePublicKey());
		inputMap.put("CertificateEncryptionKey", backendCertificate.getCertificateEncryptionKey());
		inputMap.put("JWSAlgorithm", backendCertificate.getJwsAlgorithm());
		inputMap.put("PublicKeyServiceURL", backendCertificate.getGetPublicKeyServiceURL());
		inputMap.put("createdby", "INFINITY_AUTH_TOKEN_MANAGER");
		inputMap.put("modifiedby", "INFINITY_AUTH_TOKEN_MANAGER");
		inputMap.put("lastmodifiedts", getCurrentTimeStamp());

		String response = null;
		try {
			response = Executor.invokeService(BackendCertificateAPIServices.SERVICE_BACKEND_CERTIFICATE_UPDATE, inputMap, null);
			LOG.debug("Backend Certificate response received");
		} catch (Exception e1) {
			LOG.error("Service call to dbxdb failed " + e1.toString());
		}

		JSONObject serviceResponseJSON = Utilities.convertStringToJSON(response);

		if (serviceResponseJSON == null) {
			LOG.error("EmptyResponse no backend Certificate available for backend name");
			return false;
		}

		if (serviceResponseJSON.has("backendcertificate") && serviceResponseJSON.getJSONArray("backendcertificate").length() > 0) {

			JSONObject responseObj = serviceResponseJSON.getJSONArray("backendcertificate").getJSONObject(0);
			if (StringUtils.equalsIgnoreCase(responseObj.getString("BackendName"), certificateName)) {
				return true;
			}

		}
		LOG.error("EmptyResponse no backend Certificate available for backend name");
		return false;
	}

	/**
	 * Any exception, such as a missing key or a null object, becomes "" after a log line, so
	 * callers see a blank field instead of a failure.
	 */
	private static String getStringFromJson(JSONObject jsonObj, String key) {
		String value;
		try {
			value = jsonObj.getString(key);
		} catch (Exception e) {

			LOG.error("Couldn't parse JSON for given key");
			return "";
		}
		return value;
	}

	/**
	 * The certificate is stored as a Jackson JSON string under the name; a failure is only logged,
	 * so the caller still returns the database result.
	 */
	private static void storeToCache(String certificateName, BackendCertificate backendCertificate) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String backendCertString = objectMapper.writeValueAsString(backendCertificate);
			CacheImpl.FABRIC_CACHE.getCache().add(certificateName, backendCertString, validity);
		} catch (Exception e) {

			LOG.error("Couldn't store certificate to Cache");
		}
	}

	/**
	 * Reads the JSON string for the name and rebuilds it through constructBackendCertificate; any
	 * failure yields an empty object rather than null.
	 */
	private static BackendCertificate getFromCache(String certificateName) {
		try {

			String backendCertString = (String) CacheImpl.FABRIC_CACHE.getCache().get(certificateName);
			JSONObject jsonObj = Utilities.convertStringToJSON(backendCertString);

			return constructBackendCertificate(jsonObj);

		} catch (Exception e) {

			LOG.error("Couldn't store certificate to Cache");
			return new BackendCertificate();
		}

	}

	/**
	 * Reads a mix of capitalised and camel-case keys; any key that is absent becomes "" through
	 * getStringFromJson.
	 */
	private static BackendCertificate constructBackendCertificate(JSONObject jsonObj) {

		try {
			BackendCertificate backendCertificate = new BackendCertificate();
			backendCertificate.setBackendName(getStringFromJson(jsonObj, "BackendName"));
			backendCertificate.setCertificateEncryptionKey(getStringFromJson(jsonObj, "certificateEncryptionKey"));
			backendCertificate.setCertificatePrivateKey(getStringFromJson(jsonObj, "CertPrivateKey"));
			backendCertificate.setCertificatePublicKey(getStringFromJson(jsonObj, "CertPublicKey"));
			backendCertificate.setGetPublicKeyServiceURL(getStringFromJson(jsonObj, "getPublicKeyServiceURL"));
			backendCertificate.setId(getStringFromJson(jsonObj, "id"));

			// Cached entries serialized by Jackson hold the algorithm as a nested object
			if (StringUtils.isBlank(getStringFromJson(jsonObj, "JWSAlgorithm"))) {

				// getJSONObject throws when neither the flat "JWSAlgorithm" string nor a nested
				// "jwsAlgorithm" object is present; the catch below then returns an empty
				// certificate.
				backendCertificate
						.setJwsAlgorithm(JWSAlgorithm.parse(getStringFromJson(jsonObj.getJSONObject("jwsAlgorithm"), "name")));
			} else {
				backendCertificate.setJwsAlgorithm(JWSAlgorithm.parse(getStringFromJson(jsonObj, "JWSAlgorithm")));
			}
			return backendCertificate;

		} catch (Exception e) {
			LOG.error("Couldn't store certificate to Cache");
			return new BackendCertificate();
		}

	}

	/**
	 * Falls back to the pattern yyyy-MM-dd'T'HH:mm:ss, with no zone suffix, when format is blank;
	 * it builds a new SimpleDateFormat on each call because that class is not thread-safe, and
	 * formats in the JVM default time zone.
	 */
	private static String getFormattedTimeStamp(Date dt, String format) {

		String dtFormat = "yyyy-MM-dd'T'HH:mm:ss";
		if (StringUtils.isNotBlank(format)) {
			dtFormat = format;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(dtFormat);
		return formatter.format(dt);
	}

	/**
	 * Supplies createdts for creates and lastmodifiedts for updates in the default pattern.
	 */
	private static String getCurrentTimeStamp() {

		return getFormattedTimeStamp(new Date(), null);
	}

}
