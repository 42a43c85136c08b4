package com.fendenor.infinity.api.servicerequest.utils;

import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;
import com.fendenor.infinity.transact.tokenmanager.config.BackendCertificateStore;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.fendenor.infinity.transact.tokenmanager.exception.CertificateNotRegisteredException;
import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.api.ServicesManagerHelper;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRequestUtilities {

	private static final Logger LOG = LogManager.getLogger(ServiceRequestUtilities.class);

	/**
	 * Gives the ServicesManager object
	 *
	 * @return ServicesManager Object, or null when it is not available
	 */
	public static ServicesManager getServicesManager() {
		try {
			return ServicesManagerHelper.getServicesManager();
		} catch (MiddlewareException e) {
			LOG.error("Unable to create Services Manager.", e);
			return null;
		}
	}

	/**
	 * @return the topics of the server property SERVICE_REQUEST_TOPIC (comma separated), or null when it is not set
	 */
	public static String[] getTopics(ServicesManager servicesManager) {
		if (servicesManager == null) {
			return null;
		}
		// The property is looked up by the enum constant's name.
		String topics = servicesManager.getConfigurableParametersHelper()
				.getServerProperty(ServerConfigurations.SERVICE_REQUEST_TOPIC.name());
		if (StringUtils.isBlank(topics)) {
			LOG.error("No topic configured in SERVICE_REQUEST_TOPIC");
			return null;
		}
		// Entries are trimmed and blanks dropped: " a, ,b " gives [a, b], and ", ," gives an empty
		// array, not null.
		return Arrays.stream(topics.split(",")).map(String::trim).filter(StringUtils::isNotBlank)
				.toArray(String[]::new);
	}

	/**
	 * @return the value of the server property, or null when it is not set
	 */
	public static String getPropertyValue(ServerConfigurations configuration) {
		return configuration.getValueIfExists();
	}

	/**
	 * @return the certificate of the backend, as the backend certificate store keeps it in the DB
	 */
	public static BackendCertificate getCertFromDB(String backendName) throws CertificateNotRegisteredException {
		return BackendCertificateStore.getBackendCertificate(backendName);
	}

	/**
	 * Checks the request body against the mandatory attributes ({@code required}) of the template's
	 * {@code requestAttribute}.
	 *
	 * @return the error Result, or null when the body keeps the rules
	 */
	public static Result requestAttributeValidationCheck(String requestBody, JSONObject configDetails) {
		// unescapeJson runs first so a body with escaped quotes such as {\"a\":1} still parses. A
		// null conversion counts as not a JSON object.
		JSONObject body = Utilities.convertStringToJSON(StringEscapeUtils.unescapeJson(requestBody));
		if (body == null) {
			return ErrorCodeEnum.ERR_20048.appendError(new Result(), "the request body is not a JSON object");
		}
		// With no required list, every body passes.
		JSONArray required = getRequestAttribute(configDetails).optJSONArray("required");
		for (int i = 0; required != null && i < required.length(); i++) {
			String attribute = required.getString(i);
			// isNull covers both a missing key and JSON null. A value blank after toString, such
			// as "  ", also fails, while 0 or false passes.
			if (body.isNull(attribute) || StringUtils.isBlank(body.get(attribute).toString())) {
				return ErrorCodeEnum.ERR_20001.appendError(new Result(), attribute);
			}
		}
		return null;
	}

	/**
	 * Checks the attributes of the request body against the JSON schema {@code properties} of the template's
	 * {@code requestAttribute}: their {@code type}, and the {@code pattern} of strings.
	 *
	 * @return the error Result, or null when the body keeps the rules
	 */
	public static Result jsValidationCheck(String requestBody, JSONObject configDetails) {
		JSONObject body = Utilities.convertStringToJSON(StringEscapeUtils.unescapeJson(requestBody));
		JSONObject properties = getRequestAttribute(configDetails).optJSONObject("properties");
		// Unlike the required check, an unparsable body passes here.
		if (body == null || properties == null) {
			return null;
		}
		for (String attribute : properties.keySet()) {
			JSONObject rule = properties.optJSONObject(attribute);
			// Absent attributes are not checked here; presence belongs to
			// requestAttributeValidationCheck.
			if (rule == null || !body.has(attribute)) {
				continue;
			}
			Object value = body.get(attribute);
			String type = rule.optString("type");
			String pattern = rule.optString("pattern");
			if ((StringUtils.isNotBlank(type) && !isOfType(value, type))
					|| (StringUtils.isNotBlank(pattern) && value instanceof String && !((String) value).matches(pattern))) {
				LOG.error("Request attribute " + attribute + " breaks the template's rules");
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), "invalid " + attribute);
			}
		}
		return null;
	}

	/**
	 * @return the map as a JSON string
	 */
	public static String mapToJsonSting(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	private static JSONObject getRequestAttribute(JSONObject configDetails) {
		// The template may hold requestAttribute as a nested object or as JSON text. Anything else
		// yields an empty object, so every check passes.
		Object requestAttribute = configDetails.opt("requestAttribute");
		if (requestAttribute instanceof JSONObject) {
			return (JSONObject) requestAttribute;
		}
		JSONObject parsed = requestAttribute == null ? null : Utilities.convertStringToJSON(requestAttribute.toString());
		return parsed == null ? new JSONObject() : parsed;
	}

	/**
	 * Types as JSON Schema names them; an unknown type accepts any value.
	 */
	private static boolean isOfType(Object value, String type) {
		switch (type) {
		case "string":
			return value instanceof String;
		case "number":
			return value instanceof Number;
		case "integer":
			return value instanceof Integer || value instanceof Long || value instanceof java.math.BigInteger;
		case "boolean":
			return value instanceof Boolean;
		case "object":
			return value instanceof JSONObject;
		case "array":
			return value instanceof JSONArray;
		default:
			return true;
		}
	}
}
