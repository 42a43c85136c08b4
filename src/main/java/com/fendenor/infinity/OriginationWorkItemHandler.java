/*
 * Runs a process work item as an HTTP POST to a remote integration service. executeWorkItem reads
 * the task parameters and builds the endpoint with constructUrl. When an identity URL is
 * configured, it first obtains or refreshes a claims token, then assembles a JSON body with
 * preparePayload. It posts that body and checks the reply in postProcessResult. On success the raw
 * response body and the authorization value in use go back to the process as results. On every
 * failure path an error code and response are first written into the work item's parameters, and
 * then a ProcessWorkItemHandlerException is thrown with the retry handling strategy.
 */
package com.fendenor.infinity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendenor.infinity.model.ConnectionConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.jbpm.process.workitem.core.util.RequiredParameterValidator;
import org.jbpm.process.workitem.core.util.Wid;
import org.jbpm.process.workitem.core.util.WidMavenDepends;
import org.jbpm.process.workitem.core.util.WidParameter;
import org.jbpm.process.workitem.core.util.WidResult;
import org.jbpm.process.workitem.core.util.service.WidAction;
import org.jbpm.process.workitem.core.util.service.WidAuth;
import org.jbpm.process.workitem.core.util.service.WidService;
import org.kie.api.runtime.process.ProcessWorkItemHandlerException;
import org.kie.api.runtime.process.WorkItem;
import org.kie.api.runtime.process.WorkItemHandler;
import org.kie.api.runtime.process.WorkItemManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The descriptor's default handler passes the literal string applicationType to the constructor,
 * so handlers built from it load the configuration for that key rather than the Retail one used by
 * the no-argument constructor.
 */
@Wid(widfile = "OriginationWorkItemDefinitions.wid", name = "OriginationServiceTask", displayName = "Origination service task", defaultHandler = "mvel: new com.fendenor.infinity.OriginationWorkItemHandler(\"applicationType\")", documentation = "OriginationWorkItem/index.html", category = "OriginationWorkItem", icon = "icon.png", parameters = {
		@WidParameter(name = "ObjectName", required = false), @WidParameter(name = "ServiceName", required = false),
		@WidParameter(name = "OperationName", required = true), @WidParameter(name = "DigitalProfileId", required = false),
		@WidParameter(name = "ApplicationId", required = false), @WidParameter(name = "PartyId", required = false),
		@WidParameter(name = "CIF", required = false), @WidParameter(name = "AdditionalParameters", required = false),
		@WidParameter(name = "Authorization", required = false), @WidParameter(name = "FormCode", required = false),
		@WidParameter(name = "ErrorProcess", required = false), @WidParameter(name = "RequestId", required = false),
		@WidParameter(name = "FacilityId", required = false), @WidParameter(name = "DrawingId", required = false)}, results = {
				@WidResult(name = "Result", runtimeType = "java.lang.Object"),
				@WidResult(name = "Authorization", runtimeType = "java.lang.String") }, mavenDepends = {
						@WidMavenDepends(group = "com.fendenor.infinity", artifact = "OriginationWorkItem", version = "23.0.0-SNAPSHOT") }, serviceInfo = @WidService(category = "OriginationWorkItem", description = "Executes a fabric integration service", keywords = "", 
			action = @WidAction(title = "Executes an origination fabric integration service"),
			authinfo = @WidAuth))
public class OriginationWorkItemHandler implements WorkItemHandler {

	private static final Logger logger = LoggerFactory.getLogger(OriginationWorkItemHandler.class);

	// Each handler owns its own pool; it is set up as a field initializer so it already exists
	// when the constructor calls getHttpClient.
	protected final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();

	// Chosen once per instance from the application type; it supplies the host, identity URL,
	// credentials, app key and secret, and the fallback error process.
	private final ConnectionConfig config;

	// Built once and shared by the identity call and the service call, so all requests from this
	// handler reuse the same pooled connections.
	private final HttpClient client;

	private static final String ERROR_CODE = "ErrorCode";
	private static final String ERROR_RESPONSE = "ErrorResponse";
	private static final String ERROR_TRACE = "ErrorTrace";

	// Every ProcessWorkItemHandlerException thrown here asks for the RETRY strategy with this
	// retry count.
	private static final int DEFAULT_NO_OF_RETRIES = 5;
	private static final ProcessWorkItemHandlerException.HandlingStrategy ERROR_HANDLING_STRATEGY = ProcessWorkItemHandlerException.HandlingStrategy.RETRY;


	public OriginationWorkItemHandler() {
		this("Retail");
	}

	public OriginationWorkItemHandler(String applicationType) {
		this.config = ConnectionConfig.getConfig(applicationType);
		this.client = getHttpClient();
	}

	@Override
	public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {
		
		try {

			// Rejects the item when a parameter marked required in the descriptor, such as
			// OperationName, is absent.
			RequiredParameterValidator.validate(this.getClass(), workItem);
			String objectName = (String) workItem.getParameter("ObjectName");
			String serviceName = (String) workItem.getParameter("ServiceName");
			String operationName = (String) workItem.getParameter("OperationName");
			String applicationId = (String) workItem.getParameter("ApplicationId");
			String digitalProfileId = (String) workItem.getParameter("DigitalProfileId");
			String partyId = (String) workItem.getParameter("PartyId");
			String cif = (String) workItem.getParameter("CIF");
			// AdditionalParameters must be a map or null; any other type fails the cast and is
			// reported as RH-001.
			Map<String, Object> additionalParameters = (Map<String, Object>) workItem.getParameter("AdditionalParameters");
			String authorization = (String) workItem.getParameter("Authorization");
			String formCode = (String) workItem.getParameter("FormCode");
			String requestId = (String)workItem.getParameter("RequestId");
			String facilityId = (String)workItem.getParameter("FacilityId");
			String drawingId = (String)workItem.getParameter("DrawingId");
						
			// At least one of the two names is needed because constructUrl picks its path shape
			// from them; both null or empty fails as RH-001.
			if(StringUtils.isAllEmpty(objectName,serviceName)){
				throw new IllegalArgumentException("Object or Service name is not provided");
			}
			
			// build url
			String endpoint = constructUrl(config.getHostUrl(), objectName, serviceName, operationName);
			logger.debug("Endpoint of fabric service to be invoked : " + endpoint);

			// Token handling only happens when an identity URL is configured; otherwise the
			// caller's Authorization value is sent unchanged, even if it is null.
			if (!StringUtils.isBlank(config.getIdentityUrl())) {
				authorization = prepareAuthorization(workItem, authorization);
				logger.debug("Authorization value has been prepared");
			}

			// prepare payload
			JsonObject payload = preparePayload(applicationId, partyId, cif, digitalProfileId, formCode, requestId, facilityId, drawingId, additionalParameters);
			logger.debug("Payload for fabric service is : " + payload.toString());

			Object processedResult = invokeServiceAndGetResponse(workItem, endpoint, authorization, payload.toString());

			Map<String, Object> results = new HashMap<String, Object>();
			results.put("Result", processedResult);
			// The possibly refreshed token is returned so the process can pass it to later tasks
			// and avoid another identity call.
			results.put("Authorization", authorization);
			manager.completeWorkItem(workItem.getId(), results);
		} catch (ProcessWorkItemHandlerException processException) {
			throw processException;
		} catch (Throwable cause) {
			setErrorParameters(workItem, "RH-001", cause.getMessage());
			handleException(workItem, cause);
		}

	}

	@Override
	public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {

	}

	// Example: host H, no object name, service S and operation op give H/services/S/op; with
	// object O the result is H/services/data/v1/O/operations/S/op.
	protected String constructUrl(String hostUrl, String objectName, String serviceName, String operationName) {
		if (StringUtils.isEmpty(objectName)) {
			return hostUrl + "/services/" + serviceName + "/" + operationName;
		}
		return hostUrl + "/services/data/v1/" + objectName + "/operations/" + serviceName + "/" + operationName;
	}

	// A new token is fetched when none was supplied, or when the supplied JWT's exp claim lies
	// before the current time. If the identity call yields an empty token, the previous value is
	// kept.
	private String prepareAuthorization(WorkItem workItem, String authorization) {
		String updatedAuthorization = authorization;
		if (StringUtils.isEmpty(authorization)) {
			String token = invokeIdentityServiceAndGetClaimsToken(workItem);
			if (StringUtils.isNotEmpty(token)) {
				updatedAuthorization = token;
			}
		} else {
			Date expTime = WorkItemUtils.getJWTExpirationTime(authorization);
			Date curTime = Calendar.getInstance().getTime();
			if (curTime.after(expTime)) {
				String token = invokeIdentityServiceAndGetClaimsToken(workItem);
				if (StringUtils.isNotEmpty(token)) {
					updatedAuthorization = token;
				}
			}
		}
		return updatedAuthorization;
	}

	private String invokeIdentityServiceAndGetClaimsToken(WorkItem workItem) {
		try {
			JsonObject request = new JsonObject();
			request.addProperty("userid", config.getUserName());
			request.addProperty("password", config.getPassword());

			// The configured user name and password are posted as JSON, with the app key and
			// secret from the configuration sent as headers.
			HttpUriRequest httprequest = RequestBuilder.post().setUri(config.getIdentityUrl())
					.setHeader("X-Kony-App-Key", config.getAppKey())
					.setHeader("X-Kony-App-Secret", config.getAppSecret())
					.setEntity(new StringEntity(request.toString(), ContentType.APPLICATION_JSON)).build();

			HttpResponse identityHttpResponse = client.execute(httprequest);
			String claimsToken = "";
			String identityResponse = EntityUtils.toString(identityHttpResponse.getEntity());
			logger.debug("Response received from fabric identity service");
			JsonObject identityResponseJson = new JsonParser().parse(identityResponse).getAsJsonObject();
			// A body without claims_token.value is treated as an error: the service's mfcode, or
			// RH-003 when it is absent, is recorded along with the whole body before throwing.
			try {
				claimsToken = identityResponseJson.get("claims_token").getAsJsonObject().get("value").getAsString();
			} catch (Throwable cause) {
				setErrorParameters(workItem,
						WorkItemUtils.getOptionalKeyFromJson(identityResponseJson, "mfcode", "RH-003"),
						identityResponseJson.toString());
				handleException(workItem, "Error response received from fabric identity service");
			}

			return claimsToken;
		} catch (ProcessWorkItemHandlerException processException) {
			throw processException;
		} catch (Throwable cause) {
			setErrorParameters(workItem, "RH-003", cause.getMessage());
			handleException(workItem, cause);
			return null;
		}
	}

	/**
	 * Returns the HttpClient used for http calls.
	 * 
	 * @return the pooled http client
	 */
	protected org.apache.http.impl.client.CloseableHttpClient getHttpClient() {
		// An empty custom RequestConfig keeps the library's default request settings.
		RequestConfig reqConfig = RequestConfig.custom().build();
		return HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(reqConfig).build();
	}

	private JsonObject preparePayload(String applicationId, String partyId, String cif, String digitalProfileId,
			String formCode, String requestId, String facilityId, String drawingId, Map<String, Object> additionalParameters) {
		// Additional parameters are turned into a JSON object by a Gson round trip, and the named
		// fields added below overwrite any key of the same name. Null or empty values are skipped.
		// ApplicationId and PartyId are written under both capitalisations.
		JsonObject payload = additionalParameters != null
				? new JsonParser().parse(new Gson().toJson(additionalParameters)).getAsJsonObject() : new JsonObject();

		if (!StringUtils.isEmpty(applicationId)) {
			payload.addProperty("ApplicationId", applicationId);
			payload.addProperty("applicationId", applicationId);
		}
		if (!StringUtils.isEmpty(partyId)) {
			payload.addProperty("PartyId", partyId);
			payload.addProperty("partyId", partyId);
		}
		if (!StringUtils.isEmpty(cif))
			payload.addProperty("CIF", cif);
		if (!StringUtils.isEmpty(digitalProfileId))
			payload.addProperty("DigitalProfileId", digitalProfileId);
		if (!StringUtils.isEmpty(formCode))
			payload.addProperty("FormCode", formCode);
		if (!StringUtils.isEmpty(requestId))
			payload.addProperty("requestId", requestId);
		if (!StringUtils.isEmpty(facilityId))
			payload.addProperty("facilityId", facilityId);
		if (!StringUtils.isEmpty(drawingId))
			payload.addProperty("drawingId", drawingId);
		return payload;
	}

	protected Object invokeServiceAndGetResponse(WorkItem workItem, String url, String authorization,
			String payload) {
		logger.trace("Invoking fabric service at : " + url);
		HttpEntity requestEntity = new StringEntity(payload, ContentType.APPLICATION_JSON);
		HttpUriRequest request = RequestBuilder.post().setUri(url).setHeader("X-Kony-Authorization", authorization)
				.setEntity(requestEntity).build();

		try {
			HttpResponse httpResponse = client.execute(request);
			return postProcessResult(workItem, httpResponse);
		} catch (ProcessWorkItemHandlerException processException) {
			throw processException;
		} catch (Throwable cause) {
			logger.error("Error occured while invoking fabric service : " + cause.getLocalizedMessage());
			setErrorParameters(workItem, "RH-004", cause.getMessage());
			handleException(workItem, cause);
		}

		return null;
	}

	@SuppressWarnings("resource")
	protected Object postProcessResult(WorkItem workItem, HttpResponse httpResponse) {
		String responseBody = null;
		JsonObject responseJson = null;

		int responseCode = httpResponse.getStatusLine().getStatusCode();
		logger.trace("HTTP Status of fabric service : " + responseCode);
		// Any status other than 200, including other 2xx codes, is a failure; the body is consumed
		// first so the pooled connection is released before the exception is thrown.
		if (responseCode != 200) {
			setErrorParameters(workItem, "RH-005", "Fabric service returned HTTP Status other than 200");
			EntityUtils.consumeQuietly(httpResponse.getEntity());
			handleException(workItem, "HTTP Status is " + responseCode);
		} else {
			HttpEntity responseEntity = httpResponse.getEntity();
			try {
				responseBody = EntityUtils.toString(responseEntity);
				// A parse failure or a body that is not a JSON object records RH-006;
				// handleException always throws, so responseJson is non-null after this block.
				responseJson = new JsonParser().parse(responseBody).getAsJsonObject();
				logger.debug("Response from fabric service is : " + responseJson);
			} catch (Throwable cause) {
				setErrorParameters(workItem, "RH-006", "Fabric service did not return valid JSON Object");
				handleException(workItem, cause);
			}

			// The body must carry httpStatusCode 200 and opstatus 0, and a missing field counts as
			// -1. For example, {httpStatusCode:200, opstatus:0} succeeds, but {opstatus:0} alone
			// does not.
			int httpStatusCode = responseJson.get("httpStatusCode") != null
					? responseJson.get("httpStatusCode").getAsInt() : -1;
			int opStatus = responseJson.get("opstatus") != null ? responseJson.get("opstatus").getAsInt() : -1;

			if (httpStatusCode == 200 && opStatus == 0) {
				// The raw body string, not the parsed object, becomes the Result.
				return responseBody;
			} else {
				// The body's dbpErrCode is used as the error code when present, otherwise RH-007.
				setErrorParameters(workItem,
						WorkItemUtils.getOptionalKeyFromJson(responseJson, "dbpErrCode", "RH-007"),
						responseJson.toString());
				handleException(workItem, "Error response sent from fabric");
			}
		}

		return responseBody;
	}

	// The values go into the work item's own parameter map under ErrorCode and ErrorResponse,
	// where a retry or the error process can read them.
	private void setErrorParameters(WorkItem workItem, String errorCode, String errorResponse) {
		workItem.getParameters().put(ERROR_CODE, errorCode);
		workItem.getParameters().put(ERROR_RESPONSE, errorResponse);
	}

	// Never returns normally. It throws using the ErrorProcess parameter when that is non-blank,
	// otherwise the configured error process, and wraps the message in a new Throwable.
	protected void handleException(WorkItem workItem, String cause) {
		logger.error("Error in FabricWorkItemHandler", new Throwable(cause));
		String errorProcess = StringUtils.isNotBlank((String) workItem.getParameter("ErrorProcess")) ? (String) workItem.getParameter("ErrorProcess")
				: config.getErrorProcess();
		throw new ProcessWorkItemHandlerException(errorProcess, ERROR_HANDLING_STRATEGY, new Throwable(cause), DEFAULT_NO_OF_RETRIES);
	}

	// Behaves like the String overload but keeps the original exception as the cause.
	private void handleException(WorkItem workItem, Throwable cause) {
		logger.error("Error in FabricWorkItemHandler", cause);
		String errorProcess = StringUtils.isNotBlank((String) workItem.getParameter("ErrorProcess")) ? (String) workItem.getParameter("ErrorProcess")
				: config.getErrorProcess();
		throw new ProcessWorkItemHandlerException(errorProcess, ERROR_HANDLING_STRATEGY, cause, DEFAULT_NO_OF_RETRIES);
	}
}
