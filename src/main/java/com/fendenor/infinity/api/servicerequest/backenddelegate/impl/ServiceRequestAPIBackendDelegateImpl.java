/*
 * Acts as the delegate between the service-request API layer and the backend service-request
 * services. Each public method fills an input map and a header map (from generateSecurityHeaders
 * plus companyid), calls Executor.invokeService with a ServiceRequestAPIServices entry, parses the
 * reply with Utilities.convertStringToJSON and maps it into a DTO or a Result. For create,
 * approve, update and cancel on a real-time configuration, buildContext packs the request and the
 * backend reply into an OrderRequestDTO, which is serialized with Gson and handed to
 * OrderIngester.processData, whose acknowledgement then sets the status. approveSR, updateSR and
 * cancelSR first load the stored request and its configuration through getRequestDetails and
 * getConfigDetails, which reuse getSRDetailsByID and getTemplateDetails.
 */
package com.fendenor.infinity.api.servicerequest.backenddelegate.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.servicerequest.backenddelegate.api.ServiceRequestAPIBackendDelegate;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.config.ServiceRequestAPIServices;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.servicerequest.customexceptions.ConfigNotFoundException;
import com.fendenor.infinity.api.servicerequest.customexceptions.SRNotFoundException;
import com.fendenor.infinity.api.servicerequest.dto.AcknowledgementPojo;
import com.fendenor.infinity.api.servicerequest.dto.OrderRequestDTO;
import com.fendenor.infinity.api.servicerequest.dto.ResponseDTO;
import com.fendenor.infinity.api.servicerequest.dto.SRApprovalResponseDTO;
import com.fendenor.infinity.api.servicerequest.dto.SRConfigDTO;
import com.fendenor.infinity.api.servicerequest.dto.ServiceRequestDTO;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state apart from the logger; each method builds its own maps, DTOs, Gson,
 * ObjectMapper and OrderIngester per call.
 */
public class ServiceRequestAPIBackendDelegateImpl implements ServiceRequestAPIBackendDelegate{

	private static final Logger LOG = LogManager.getLogger(ServiceRequestAPIBackendDelegateImpl.class);
	
	/**
	 * Creates a service request and returns it as a Result. It loads the template for the type and
	 * subtype, validates the body against it and posts the order. For a real-time template that
	 * needs no signatory approval, it then processes the order at once through OrderIngester.
	 * Validation failures and a missing template come back as error Results, and a backend errmsg
	 * comes back as a Result carrying errorMessage and message. ApplicationException passes
	 * through unchanged, and any other exception becomes ERR_20040.
	 */
	@Override
	public Result createOrder(String partyid, String accountid, String type, String subtypeid, String requestbody,
			String cacheKeyForAuth, String authToken, String signatoryApprovalRequired, String legalEntityId)
			throws ApplicationException {
		try {
			Map<String, Object> inputMap1 = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			ResponseDTO response = new ResponseDTO();
			Result result = new Result();
			// These headers are used only for the order-create call; the template lookup below is
			// invoked with null headers.
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			inputMap1.put("type", type);
			inputMap1.put("subtype", subtypeid);
			// The template lookup goes through the Java-service entry keyed by type and subtype,
			// not SERVICEREQUESTJSON_GETTEMPLATEDETAILS as in getTemplateDetails.
			String templateDetailsResponse = Executor.invokeService(ServiceRequestAPIServices.SERVICEREQUESTJAVASERVICE_GETTEMPLATEDETAILS,
					inputMap1, null);
			JSONObject templateDetails = Utilities.convertStringToJSON(templateDetailsResponse);
			JSONObject configDetails = new JSONObject();
			// An absent or empty serviceReqConfig array means no template exists for the type and
			// subtype pair, reported as ERR_20003. Only the first entry is used below.
			if (!templateDetails.has("serviceReqConfig")
					|| !(templateDetails.getJSONArray("serviceReqConfig").length() > 0)) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			JSONArray templates = templateDetails.getJSONArray("serviceReqConfig");
			configDetails = templates.getJSONObject(0);
			// This is a plain substring test on the raw response text, so it passes if
			// "requestAttribute" appears anywhere in the reply, not only inside configDetails.
			if (!templateDetailsResponse.contains("requestAttribute")) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// getBoolean and getString throw if these keys are missing or have the wrong type, and
			// the generic catch turns that into ERR_20040. isRealTime is a Boolean that is unboxed
			// in the real-time condition further down.
			Boolean isRealTime = configDetails.getBoolean("realTime");
			String serviceReqConfId = configDetails.getString("requestConfigId");
			String command = configDetails.getString("endPointCommandName");
			
			// Both validators return null when the body passes and a ready error Result when it
			// fails, which is returned unchanged. The attribute check runs before the script
			// check.
			result = ServiceRequestUtilities.requestAttributeValidationCheck(requestbody, configDetails);
			if (result != null) {
				return result;
			}
			result = ServiceRequestUtilities.jsValidationCheck(requestbody, configDetails);
			if (result != null) {
				return result;
			}
			
			// legalEntityId is added to the body only when not blank, while the companyid header
			// above is always put, even when its value is blank or null.
			Map<String, Object> inputMap = new HashMap<>();
			inputMap.put("partyId", partyid);
			if(StringUtils.isNotBlank(legalEntityId)) {
				inputMap.put("legalEntityId", legalEntityId);
			}
			inputMap.put("account", accountid);
			inputMap.put("type", type);
			inputMap.put("serviceReqConfId", serviceReqConfId);
			inputMap.put("subtype", subtypeid);
			inputMap.put("requestBody", requestbody);
			inputMap.put("signatoryApprovalRequired", signatoryApprovalRequired);
			// The caller's cache key travels as uuid here and is reused by buildContext as the
			// context uuid.
			inputMap.put("uuid", cacheKeyForAuth);
			String orderCreateReponse = Executor.invokeService(
					ServiceRequestAPIServices.SERVICEREQUESTJSON_CREATEORDER, inputMap, headerMap);
			JSONObject backendResponse = Utilities.convertStringToJSON(orderCreateReponse);
			if (backendResponse == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}
			// A non-blank errmsg ends the call with a Result built from the ResponseDTO, holding
			// errorMessage and, when non-empty, message; no order id is set on this path.
			if (backendResponse.has("errmsg") && StringUtils.isNotBlank(backendResponse.getString("errmsg"))) {
				LOG.error("SR CREATE ORDER Returned error message: " + backendResponse.getString("errmsg"));
				response.setErrorMessage(backendResponse.getString("errmsg"));
				if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
					response.setMessage(backendResponse.getString("message"));
				}
				JSONObject responseObj = new JSONObject(response);
				result = JSONToResult.convert(responseObj.toString());
				return result;
			}
			
			// Real-time processing happens only when three conditions hold: the template is
			// real-time, signatoryApprovalRequired equals "false" ignoring case, and the template
			// names a command. For example, "FALSE" with realTime true and a command set goes
			// through OrderIngester. "true", null or any other value falls to the else branch and
			// keeps the backend status.
			if (isRealTime && StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "false")
					&& StringUtils.isNotBlank(command)) {
				orderRequestDTO = buildContext(accountid, partyid, type, subtypeid, serviceReqConfId, command, requestbody, backendResponse, cacheKeyForAuth, legalEntityId);
				// The context reaches processData as Gson JSON text, with "API" as the second
				// argument.
				String contextString = new Gson().toJson(orderRequestDTO);
				OrderIngester orderIngest = new OrderIngester();
				AcknowledgementPojo ack = orderIngest.processData(contextString, "API");
				// On this path the acknowledgement decides the status. A blank status is logged
				// and replaced by a single space, and a non-blank error message, additional info
				// or error detail is copied onto the response.
				if(ack != null) {
					response.setStatus(ack.getStatus());
				}
				if(StringUtils.isBlank(ack.getStatus())) {
					LOG.error("Status EMPTY, while creating request RealTime");
					response.setStatus(" ");
				}
				if(StringUtils.isNotBlank(ack.getErrorMessage())) {
					response.setErrorMessage(ack.getErrorMessage());
					response.setStatus(ack.getStatus());
				}
				if(StringUtils.isNotBlank(ack.getAdditionalInfo())) {
					response.setAdditionalInfo(ack.getAdditionalInfo());
				}
				if(StringUtils.isNotBlank(ack.getErrorDetail())) {
					response.setErrorDetail(ack.getErrorDetail());
				}
			} else{				
				// Without real-time processing, the status is the one returned by the create call.
				response.setStatus(backendResponse.get("status").toString());
			}
			// id, message and code are read from the create reply on both paths, so the real-time
			// path keeps the ack status but the backend id. JSONObject.get throws for a missing
			// key, which ends as ERR_20040.
			response.setOrderId(backendResponse.get("id").toString());
			response.setMessage(backendResponse.get("message").toString());
			response.setCode(backendResponse.get("code").toString());		
			
			if (response.getOrderId() == null){
				return ErrorCodeEnum.ERR_20002.setErrorCode(new Result());
			}
			// new JSONObject(response) builds the JSON from the DTO's bean getters, and
			// JSONToResult turns that text into the middleware Result.
			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());
			return result;
		} catch (ApplicationException e) {
			throw e;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}

	/**
	 * Fetches template configuration for optional type and subType filters. The parsed reply goes
	 * into requestOut, and both filters are echoed in typeId and subtypeId. getConfigDetails
	 * relies on it to load a configuration. Every failure, including the ERR_20041 thrown for a
	 * null parse, leaves as ERR_20040 because the single catch wraps all exceptions.
	 */
	@Override
	public OrderRequestDTO getTemplateDetails(String type, String subType, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
			Map<String, Object> inputMap = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			String queryParams="";
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtils.isNotBlank(type)) {
				params.put("type", type);
			}
			if (StringUtils.isNotBlank(subType)) {
				params.put("subType", subType);
			}
			// Joins the collected filters as key=value pairs separated by "&", in no fixed order
			// since params is a HashMap. For type "A" and subType "B" the result is
			// "type=A&subType=B" or "subType=B&type=A". With no filters, orElse yields "" and
			// queryParams is not sent.
			queryParams = params.entrySet().stream().map(p -> p.getKey() + "=" + p.getValue())
					.reduce((p1, p2) -> p1 + "&" + p2).orElse("");
			if(StringUtils.isNotBlank(queryParams)) {
				inputMap.put("queryParams", queryParams);
			}
			String serviceResponse = Executor.invokeService(ServiceRequestAPIServices.SERVICEREQUESTJSON_GETTEMPLATEDETAILS,
					inputMap, headerMap);
			JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
			if (serviceResponseJSON == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}	
			orderRequestDTO.setTypeId(type);
			orderRequestDTO.setSubtypeId(subType);
			orderRequestDTO.setRequestOut(serviceResponseJSON);
			return orderRequestDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}
	
	/**
	 * Builds the context that OrderIngester processes. It holds the ids, type, subtype, config id,
	 * the command to run, uuid, legal entity, the request body as a map, and the status and id
	 * taken from a backend reply. createOrder, approveSR, updateSR and cancelSR each call it,
	 * passing the reply of their own backend call as serviceResponseJSON.
	 */
	private OrderRequestDTO buildContext(String accountid, String partyid, String type, String subtype,
			String requestConfigId, String command, String requestbody, JSONObject serviceResponseJSON, String uuid, String legalEntityId) {
		OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
		Map<String, Object> inputMap = new LinkedHashMap<String, Object>();
		orderRequestDTO.setAccountId(accountid);
		orderRequestDTO.setPartyId(partyid);
		orderRequestDTO.setTypeId(type);
		orderRequestDTO.setSubtypeId(subtype);
		orderRequestDTO.setRequestConfigId(requestConfigId);
		orderRequestDTO.setCommandName(command);
		orderRequestDTO.setUuid(uuid);
		// externalReference is always set to an empty string here.
		orderRequestDTO.setExternalReference("");
		orderRequestDTO.setLegalEntityId(legalEntityId);
		// The body is JSON-unescaped before parsing, so {\"a\":1} becomes {"a":1}. Gson then
		// re-reads it into a HashMap, replacing the LinkedHashMap created above. Under Gson's
		// defaults numbers become Double, so 1 is stored as 1.0.
		JSONObject requestBody = Utilities.convertStringToJSON(StringEscapeUtils.unescapeJson((requestbody)));
		inputMap = new Gson().fromJson(requestBody.toString(), new TypeToken<HashMap<String, Object>>() {
		}.getType());
		orderRequestDTO.setRequestOut(inputMap);
		// Status prefers the status key and falls back to serviceReqStatus. The id prefers id and
		// falls back to requestId, which are the keys approveSR also reads from its reply. With
		// neither key present, the field stays unset.
		if (serviceResponseJSON.has("status")) {
			orderRequestDTO.setServiceReqStatus(serviceResponseJSON.getString("status"));
		} else if (serviceResponseJSON.has("serviceReqStatus")) {
			orderRequestDTO.setServiceReqStatus(serviceResponseJSON.getString("serviceReqStatus"));
		}

		if (serviceResponseJSON.has("id")) {
			orderRequestDTO.setServiceReqId(serviceResponseJSON.getString("id"));
		} else if (serviceResponseJSON.has("requestId")) {
			orderRequestDTO.setServiceReqId(serviceResponseJSON.getString("requestId"));
		}
		return orderRequestDTO;
	}

	/**
	 * Lists orders for a party. partyId goes into the service input directly, while each non-blank
	 * filter (account, status, type, subType, dates, paging) becomes a query parameter. The parsed
	 * reply is returned in requestOut with partyId echoed, and any failure becomes ERR_20040.
	 */
	@Override
	public OrderRequestDTO getOrderDetails(String partyId, String accountId, String subType, String type,
			String status, String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			Map<String, Object> inputMap = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			String queryParams="";
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			inputMap.put("partyId", partyId);
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtils.isNotBlank(accountId)) {
				// The account filter is sent under the key "account" here, but under "accountId"
				// in getSRDetailsBasedOnCriteria.
				params.put("account", accountId);
			}
			if (StringUtils.isNotBlank(status)) {
				params.put("status", status);
			}
			if (StringUtils.isNotBlank(type)) {
				params.put("type", type);
			}
			if (StringUtils.isNotBlank(subType)) {
				params.put("subType", subType);
			}
			if (StringUtils.isNotBlank(dateFrom)) {
				params.put("dateFrom", dateFrom);
			}
			if (StringUtils.isNotBlank(dateTo)) {
				params.put("dateTo", dateTo);
			}
			if (StringUtils.isNotBlank(pageNumber)) {
				params.put("pageNumber", pageNumber);
			}
			if (StringUtils.isNotBlank(pageSize)) {
				params.put("pageSize", pageSize);
			}		
			queryParams = params.entrySet().stream().map(p -> p.getKey() + "=" + p.getValue())
					.reduce((p1, p2) -> p1 + "&" + p2).orElse("");
			if(StringUtils.isNotBlank(queryParams)) {
				inputMap.put("queryParams", queryParams);
			}
			String serviceResponse = Executor.invokeService(ServiceRequestAPIServices.SERVICEREQUESTJSON_GETORDERDETAILS,
					inputMap, headerMap);
			JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
			if (serviceResponseJSON == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}	
			orderRequestDTO.setPartyId(partyId);
			orderRequestDTO.setRequestOut(serviceResponseJSON);
			return orderRequestDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Calls the trigger-for-status service for a type, a subtype and a list of statuses,
	 * optionally bounded by dates. Only the reply's statusMessage is returned, as the ResponseDTO
	 * message. A null status throws at split and ends as ERR_20040.
	 */
	@Override
	public ResponseDTO triggerForStatus(String dateFrom, String dateTo, String type, String status, String subtype,
			String key, String authToken, String legalEntityId) throws ApplicationException {
		try {
			Map<String, Object> inputMap = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			ResponseDTO responseDTO = new ResponseDTO();
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			inputMap.put("type", type);
			inputMap.put("subtype", subtype);
			// Turns "a,b" into "\"a\", \"b\"" for use as a JSON collection of statuses
			List<String> statusList = Arrays.asList(status.split(",", -1));
			String joinedStatuses = StringUtils.join(statusList, "\", \"");
			String jsonCollectionOfStatus = StringUtils.wrap(joinedStatuses, "\"");
			inputMap.put("status", jsonCollectionOfStatus);
			// The caller's key is forwarded as uuid.
			inputMap.put("uuid", key);
			if (StringUtils.isNotBlank(dateTo)) {
				inputMap.put("dateTo", dateTo);
			}
			if (StringUtils.isNotBlank(dateFrom)) {
				inputMap.put("dateFrom", dateFrom);
			}
			String serviceResponse = Executor.invokeService(
					ServiceRequestAPIServices.SERVICEREQUESTJSON_TRIGGERFORSTATUS, inputMap, headerMap);
			JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
			if (serviceResponseJSON == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}		
			if(serviceResponseJSON.has("statusMessage")) {
				responseDTO.setMessage(serviceResponseJSON.getString("statusMessage"));
			}			
			return responseDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Fills the given map and returns that same map. Authorization always carries the caller's
	 * token. When the platform setting equals "aws" (ignoring case), the configured key is added
	 * as x-api-key; when it equals "azure", it is added as x-functions-key. Any other or empty
	 * platform adds neither. roleId is always put from configuration, and callers add companyid
	 * afterwards.
	 */
	private Map<String, Object> generateSecurityHeaders(String authToken, Map<String, Object> headerMap) {
		headerMap.put("Authorization", authToken);
		if (StringUtils.isNotEmpty(ServerConfigurations.SERVICE_REQUEST_DEPLOYMENT_PLATFORM.getValueIfExists())) {
			if (StringUtils.equalsIgnoreCase(
					ServerConfigurations.SERVICE_REQUEST_DEPLOYMENT_PLATFORM.getValueIfExists(), "aws")) {
				headerMap.put("x-api-key",
						ServerConfigurations.SERVICE_REQUEST_AUTHORIZATION_KEY.getValueIfExists());
			} else if (StringUtils.equalsIgnoreCase(
					ServerConfigurations.SERVICE_REQUEST_DEPLOYMENT_PLATFORM.getValueIfExists(), "azure")) {
				headerMap.put("x-functions-key", ServerConfigurations.SERVICE_REQUEST_AUTHORIZATION_KEY
						.getValueIfExists());
			}
		}
		headerMap.put("roleId", ServerConfigurations.SERVICE_REQUEST_ROLE_ID.getValueIfExists());
		return headerMap;
	}

	/**
	 * Records a signatory decision and, when it approves a real-time request, runs the action that
	 * awaited approval. It first loads the stored request and its configuration. Their
	 * SRNotFoundException or ConfigNotFoundException reaches the single catch and is reported as
	 * ERR_20040. Reply fields that are present are copied onto the response, and a non-blank
	 * errmsg returns early with errorMessage and message only.
	 */
	@Override
	public SRApprovalResponseDTO approveSR(String partyID, String serviceRequestId, String signatoryApproved,
			String comments, String uuid, String authToken, String legalEntityId) throws ApplicationException {
		try {
						Map<String,Object> inputMap1 = new HashMap<>();
						Map<String,Object> headerMap = new HashMap<>();
						SRApprovalResponseDTO responseDTO = new SRApprovalResponseDTO();
						headerMap = generateSecurityHeaders(authToken, headerMap);
						headerMap.put("companyid", legalEntityId);
						// These lookups run before the approval call, so a missing request or
						// configuration stops the method before anything is sent.
						ServiceRequestDTO srDTO = getRequestDetails(serviceRequestId,authToken,legalEntityId);
						SRConfigDTO configDTO = getConfigDetails(srDTO.getType(),srDTO.getSubType(),authToken,legalEntityId);
			
						inputMap1.put("partyId", partyID);
						inputMap1.put("uuid", uuid);
						inputMap1.put("signatoryApproved", signatoryApproved);
						inputMap1.put("serviceRequestId", serviceRequestId);
						inputMap1.put("comments", comments);
						
						String backendResp = Executor.invokeService(
								ServiceRequestAPIServices.SERVICEREQUESTJSON_APPROVESR, inputMap1, headerMap);
						JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
						if (backendResponse == null) {
							throw new ApplicationException(ErrorCodeEnum.ERR_20041);
						}
						if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
							LOG.error("SR CREATE ORDER Returned error message: " + backendResponse.getString("errmsg"));
							responseDTO.setErrorMessage(backendResponse.getString("errmsg"));
							if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
								responseDTO.setMessage(backendResponse.getString("message"));
							}
							return responseDTO;
						}
						// Each field is copied only when its key is present, so absent keys leave
						// the DTO field at its default.
						if(backendResponse.has("message")) {
							responseDTO.setMessage(backendResponse.getString("message"));
						}	
						if(backendResponse.has("status")) {
							responseDTO.setStatus(backendResponse.getString("status"));
						}	
						if(backendResponse.has("partyId")) {
							responseDTO.setPartyId(backendResponse.getString("partyId"));
						}
						if(backendResponse.has("requestId")) {
							responseDTO.setRequestId(backendResponse.getString("requestId"));
						}if(backendResponse.has("comments")) {
							responseDTO.setComments(backendResponse.getString("comments"));
						}if(backendResponse.has("signatoryAction")) {
							responseDTO.setSignatoryAction(backendResponse.getString("signatoryAction"));
						}if(backendResponse.has("serviceReqStatus")) {
							responseDTO.setServiceReqStatus(backendResponse.getString("serviceReqStatus"));
						}

						// The held action runs only when the configuration is real-time, the
						// caller passed "true", and the backend reports signatoryAction
						// "APPROVED", both compared ignoring case. Any other combination returns
						// just the copied backend fields.
						if(configDTO.isRealTime() && StringUtils.equalsIgnoreCase(signatoryApproved,"true") && StringUtils.equalsIgnoreCase(responseDTO.getSignatoryAction(),"APPROVED")) {
							// Pick the backend command matching the action that awaited approval
							String action = srDTO.getActionPerformed();
							// The create endpoint is the default, so an action other than CREATE,
							// UPDATE or CANCEL still uses it. For example, actionPerformed
							// "Update" selects updateEndPoint. A blank chosen endpoint skips
							// processing.
							String endpoint = configDTO.getEndPointCommandName();
							if(StringUtils.equalsIgnoreCase(action,"CREATE")) {
							endpoint = configDTO.getEndPointCommandName();
							} else if(StringUtils.equalsIgnoreCase(action,"UPDATE")) {
							endpoint = configDTO.getUpdateEndPoint();
							} else if(StringUtils.equalsIgnoreCase(action,"CANCEL")) {
							endpoint = configDTO.getCancelEndPoint();
							}
							if(StringUtils.isNotBlank(endpoint)) {
								// The body comes from the stored request rather than from this
								// call, converted from a map to JSON text. buildContext reads
								// status and id from the approval reply, falling back to
								// serviceReqStatus and requestId.
								String requestIn = ServiceRequestUtilities.mapToJsonSting(srDTO.getServiceReqRequestIn());
								OrderRequestDTO orderRequestDTO = buildContext(srDTO.getAccountId(), srDTO.getPartyId(), configDTO.getType(), configDTO.getSubType(), configDTO.getRequestConfigId(), endpoint, requestIn, backendResponse, uuid, legalEntityId);
								String contextString = new Gson().toJson(orderRequestDTO);
								OrderIngester orderIngest = new OrderIngester();
								AcknowledgementPojo ack = orderIngest.processData(contextString, "API");
								// The ack rules match createOrder, except that a non-blank ack
								// error message is written to message rather than errorMessage.
								if(ack != null) {
									responseDTO.setStatus(ack.getStatus());
								}
								if(StringUtils.isBlank(ack.getStatus())) {
									LOG.error("Status EMPTY, while creating request RealTime");
									responseDTO.setStatus(" ");
								}
								if(StringUtils.isNotBlank(ack.getErrorMessage())) {
									responseDTO.setMessage(ack.getErrorMessage());
									responseDTO.setStatus(ack.getStatus());
								}
								if(StringUtils.isNotBlank(ack.getAdditionalInfo())) {
									responseDTO.setAdditionalInfo(ack.getAdditionalInfo());
								}
								if(StringUtils.isNotBlank(ack.getErrorDetail())) {
									responseDTO.setErrorDetail(ack.getErrorDetail());
								}
							}
						}	
						return responseDTO;
		} catch (Exception e) {
					LOG.error(e);
					throw new ApplicationException(ErrorCodeEnum.ERR_20040);
				}
	}
	
	/**
	 * Sends a rejection with comments for a request and copies the reply fields that are present
	 * onto the response. Unlike approveSR, it loads neither the request nor its configuration and
	 * never triggers processing. A non-blank errmsg returns early with errorMessage and message,
	 * and any exception becomes ERR_20040.
	 */
	@Override
	public SRApprovalResponseDTO rejectSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
						Map<String,Object> inputMap1 = new HashMap<>();
						Map<String,Object> headerMap = new HashMap<>();
						SRApprovalResponseDTO responseDTO = new SRApprovalResponseDTO();
						headerMap = generateSecurityHeaders(authToken, headerMap);
						headerMap.put("companyid", legalEntityId);
						inputMap1.put("partyId", partyID);
						inputMap1.put("serviceRequestId", serviceRequestId);
						inputMap1.put("comments", comments);
						
						String backendResp = Executor.invokeService(
								ServiceRequestAPIServices.SERVICEREQUESTJSON_REJECTSR, inputMap1, headerMap);
						JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
						if (backendResponse == null) {
							throw new ApplicationException(ErrorCodeEnum.ERR_20041);
						}
						if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
							LOG.error("SR CREATE ORDER Returned error message: " + backendResponse.getString("errmsg"));
							responseDTO.setErrorMessage(backendResponse.getString("errmsg"));
							if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
								responseDTO.setMessage(backendResponse.getString("message"));
							}
							return responseDTO;
						}
						if(backendResponse.has("message")) {
							responseDTO.setMessage(backendResponse.getString("message"));
						}	
						if(backendResponse.has("status")) {
							responseDTO.setStatus(backendResponse.getString("status"));
						}	
						if(backendResponse.has("partyId")) {
							responseDTO.setPartyId(backendResponse.getString("partyId"));
						}
						if(backendResponse.has("requestId")) {
							responseDTO.setRequestId(backendResponse.getString("requestId"));
						}if(backendResponse.has("comments")) {
							responseDTO.setComments(backendResponse.getString("comments"));
						}if(backendResponse.has("signatoryAction")) {
							responseDTO.setSignatoryAction(backendResponse.getString("signatoryAction"));
						}if(backendResponse.has("serviceReqStatus")) {
							responseDTO.setServiceReqStatus(backendResponse.getString("serviceReqStatus"));
						}

						return responseDTO;
		} catch (Exception e) {
					LOG.error(e);
					throw new ApplicationException(ErrorCodeEnum.ERR_20040);
				}
	}

	/**
	 * Follows the same flow as rejectSR against the withdraw service. partyId, the request id and
	 * comments go out, and the reply's message, status, ids, comments, signatoryAction and
	 * serviceReqStatus are copied when present.
	 */
	@Override
	public SRApprovalResponseDTO withdrawSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
						Map<String,Object> inputMap1 = new HashMap<>();
						Map<String,Object> headerMap = new HashMap<>();
						SRApprovalResponseDTO responseDTO = new SRApprovalResponseDTO();
						headerMap = generateSecurityHeaders(authToken, headerMap);
						headerMap.put("companyid", legalEntityId);
						inputMap1.put("partyId", partyID);
						inputMap1.put("serviceRequestId", serviceRequestId);
						inputMap1.put("comments", comments);
						
						String backendResp = Executor.invokeService(
								ServiceRequestAPIServices.SERVICEREQUESTJSON_WITHDRAWSR, inputMap1, headerMap);
						JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
						if (backendResponse == null) {
							throw new ApplicationException(ErrorCodeEnum.ERR_20041);
						}
						if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
							LOG.error("SR CREATE ORDER Returned error message: " + backendResponse.getString("errmsg"));
							responseDTO.setErrorMessage(backendResponse.getString("errmsg"));
							if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
								responseDTO.setMessage(backendResponse.getString("message"));
							}
							return responseDTO;
						}
						if(backendResponse.has("message")) {
							responseDTO.setMessage(backendResponse.getString("message"));
						}	
						if(backendResponse.has("status")) {
							responseDTO.setStatus(backendResponse.getString("status"));
						}	
						if(backendResponse.has("partyId")) {
							responseDTO.setPartyId(backendResponse.getString("partyId"));
						}
						if(backendResponse.has("requestId")) {
							responseDTO.setRequestId(backendResponse.getString("requestId"));
						}if(backendResponse.has("comments")) {
							responseDTO.setComments(backendResponse.getString("comments"));
						}if(backendResponse.has("signatoryAction")) {
							responseDTO.setSignatoryAction(backendResponse.getString("signatoryAction"));
						}if(backendResponse.has("serviceReqStatus")) {
							responseDTO.setServiceReqStatus(backendResponse.getString("serviceReqStatus"));
						}
						return responseDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Looks up requests by the given serviceRequestIds value and returns the parsed reply in
	 * requestOut without checking its content. getRequestDetails calls it and expects a
	 * serviceReqs array inside.
	 */
	@Override
	public OrderRequestDTO getSRDetailsByID(String serviceRequestIds, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
			Map<String, Object> inputMap = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			inputMap.put("serviceRequestIds", serviceRequestIds);
			String serviceResponse = Executor.invokeService(
					ServiceRequestAPIServices.SERVICEREQUESTJSON_GETSRDETAILSBYIDS, inputMap, headerMap);
			JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
			if (serviceResponseJSON == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}
			orderRequestDTO.setRequestOut(serviceResponseJSON);
			return orderRequestDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}		
	}

	/**
	 * Updates a stored request. For a real-time configuration without signatory approval, it also
	 * runs the update endpoint through OrderIngester. The request and its configuration are loaded
	 * first; their not-found exceptions map to ERR_20049 and ERR_20050, and any other failure maps
	 * to ERR_20040.
	 */
	@Override
	public ResponseDTO updateSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
				Map<String,Object> inputMap1 = new HashMap<>();
				Map<String,Object> headerMap = new HashMap<>();
				ResponseDTO responseDTO = new ResponseDTO();
				
				ServiceRequestDTO srDTO = getRequestDetails(serviceRequestId,authToken,legalEntityId);				
				SRConfigDTO configDTO = getConfigDetails(srDTO.getType(),srDTO.getSubType(),authToken,legalEntityId);
				
				headerMap = generateSecurityHeaders(authToken, headerMap);
				headerMap.put("companyid", legalEntityId);
				inputMap1.put("uuid", uuid);
				inputMap1.put("serviceRequestId", serviceRequestId);
				inputMap1.put("requestBody", requestBody);
				inputMap1.put("signatoryApprovalRequired", signatoryApprovalRequired);
	
				String backendResp = Executor.invokeService(
						ServiceRequestAPIServices.SERVICEREQUESTJSON_UPDATESR, inputMap1, headerMap);
				JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
				if (backendResponse == null) {
					throw new ApplicationException(ErrorCodeEnum.ERR_20041);
				}
				if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
					LOG.error("SR Update Request Details Returned error message: " + backendResponse.getString("errmsg"));
					responseDTO.setErrorMessage(backendResponse.getString("errmsg"));
					if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
						responseDTO.setMessage(backendResponse.getString("message"));
					}
					return responseDTO;
				}
				// The update reply carries its text under backendMessage, not message, and its id
				// becomes the order id checked below.
				if(backendResponse.has("backendMessage")) {
					responseDTO.setMessage(backendResponse.getString("backendMessage"));
				}	
				if(backendResponse.has("status")) {
					responseDTO.setStatus(backendResponse.getString("status"));
				}
				if(backendResponse.has("id")) {
					responseDTO.setOrderId(backendResponse.getString("id"));
				}
				
				// Processing runs only when four conditions hold: signatoryApprovalRequired equals
				// "false", the reply had a non-blank id, its status equals "Update Initiated"
				// (both compared ignoring case), and the configuration is real-time. Any other
				// status returns the backend status unchanged.
				if(StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "false") && StringUtils.isNotBlank(responseDTO.getOrderId()) && StringUtils.equalsIgnoreCase(responseDTO.getStatus(), "Update Initiated") && configDTO.isRealTime()) {
					// buildContext receives the body passed to this call, not the stored one, with
					// the configuration's updateEndPoint as the command.
					OrderRequestDTO orderRequestDTO = buildContext(srDTO.getAccountId(), srDTO.getPartyId(), configDTO.getType(), configDTO.getSubType(), configDTO.getRequestConfigId(), configDTO.getUpdateEndPoint(), requestBody, backendResponse, uuid, legalEntityId);
					String contextString = new Gson().toJson(orderRequestDTO);
					OrderIngester orderIngest = new OrderIngester();
					AcknowledgementPojo ack = orderIngest.processData(contextString, "API");				
					// Ack status, blank-status, error and detail handling match createOrder.
					if(ack != null) {
						responseDTO.setStatus(ack.getStatus());
					}
					if(StringUtils.isBlank(ack.getStatus())) {
						LOG.error("Status EMPTY, while creating request RealTime");
						responseDTO.setStatus(" ");
					}
					if(StringUtils.isNotBlank(ack.getErrorMessage())) {
						responseDTO.setErrorMessage(ack.getErrorMessage());
						responseDTO.setStatus(ack.getStatus());
					}
					if(StringUtils.isNotBlank(ack.getAdditionalInfo())) {
						responseDTO.setAdditionalInfo(ack.getAdditionalInfo());
					}
					if(StringUtils.isNotBlank(ack.getErrorDetail())) {
						responseDTO.setErrorDetail(ack.getErrorDetail());
					}
				}
				return responseDTO;
		} catch(SRNotFoundException e) {
			LOG.error(e.getMessage());
			throw new ApplicationException(ErrorCodeEnum.ERR_20049);	
		} catch(ConfigNotFoundException e) {
			LOG.error(e.getMessage());
			throw new ApplicationException(ErrorCodeEnum.ERR_20050);
		} catch (Exception e) {			
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Mirrors updateSR against the cancel service, with the same lookups, error mapping and reply
	 * handling. Processing is gated on the status "Cancellation Initiated" and runs through the
	 * configuration's cancelEndPoint.
	 */
	@Override
	public ResponseDTO cancelSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
					Map<String,Object> inputMap1 = new HashMap<>();
					Map<String,Object> headerMap = new HashMap<>();
					ResponseDTO responseDTO = new ResponseDTO();
					ServiceRequestDTO srDTO = getRequestDetails(serviceRequestId,authToken,legalEntityId);
					SRConfigDTO configDTO = getConfigDetails(srDTO.getType(),srDTO.getSubType(),authToken,legalEntityId);
					headerMap = generateSecurityHeaders(authToken, headerMap);
					headerMap.put("companyid", legalEntityId);
					inputMap1.put("uuid", uuid);
					inputMap1.put("serviceRequestId", serviceRequestId);
					inputMap1.put("requestBody", requestBody);
					inputMap1.put("signatoryApprovalRequired", signatoryApprovalRequired);
		
					String backendResp = Executor.invokeService(
							ServiceRequestAPIServices.SERVICEREQUESTJSON_CANCELSR, inputMap1, headerMap);
					JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
					if (backendResponse == null) {
						throw new ApplicationException(ErrorCodeEnum.ERR_20041);
					}
					if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
						LOG.error("SR CREATE ORDER Returned error message: " + backendResponse.getString("errmsg"));
						responseDTO.setErrorMessage(backendResponse.getString("errmsg"));
						if(StringUtils.isNotEmpty(backendResponse.getString("message"))) {
							responseDTO.setMessage(backendResponse.getString("message"));
						}
						return responseDTO;
					}
					if(backendResponse.has("backendMessage")) {
						responseDTO.setMessage(backendResponse.getString("backendMessage"));
					}	
					if(backendResponse.has("status")) {
						responseDTO.setStatus(backendResponse.getString("status"));
					}
					if(backendResponse.has("id")) {
						responseDTO.setOrderId(backendResponse.getString("id"));
					}
					// All four conditions must hold, as in updateSR; the body given to
					// buildContext is the one passed to this call.
					if(StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "false") && StringUtils.isNotBlank(responseDTO.getOrderId()) && StringUtils.equalsIgnoreCase(responseDTO.getStatus(), "Cancellation Initiated") && configDTO.isRealTime()) {
						OrderRequestDTO orderRequestDTO = buildContext(srDTO.getAccountId(), srDTO.getPartyId(), configDTO.getType(), configDTO.getSubType(), configDTO.getRequestConfigId(), configDTO.getCancelEndPoint(), requestBody, backendResponse, uuid, legalEntityId);
						String contextString = new Gson().toJson(orderRequestDTO);
						OrderIngester orderIngest = new OrderIngester();
						AcknowledgementPojo ack = orderIngest.processData(contextString, "API");				
						if(ack != null) {
							responseDTO.setStatus(ack.getStatus());
						}
						if(StringUtils.isBlank(ack.getStatus())) {
							LOG.error("Status EMPTY, while creating request RealTime");
							responseDTO.setStatus(" ");
						}
						if(StringUtils.isNotBlank(ack.getErrorMessage())) {
							responseDTO.setErrorMessage(ack.getErrorMessage());
							responseDTO.setStatus(ack.getStatus());
						}
						if(StringUtils.isNotBlank(ack.getAdditionalInfo())) {
							responseDTO.setAdditionalInfo(ack.getAdditionalInfo());
						}
						if(StringUtils.isNotBlank(ack.getErrorDetail())) {
							responseDTO.setErrorDetail(ack.getErrorDetail());
						}
					}
					return responseDTO;
		} catch(SRNotFoundException e) {
			LOG.error(e.getMessage());
			throw new ApplicationException(ErrorCodeEnum.ERR_20049);	
		} catch(ConfigNotFoundException e) {
			LOG.error(e.getMessage());
			throw new ApplicationException(ErrorCodeEnum.ERR_20050);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Fetches the history of one request, optionally for a single version sent as a query
	 * parameter. A non-blank errmsg is returned as errorMessage and message with no requestOut.
	 * Otherwise the parsed reply is returned in requestOut, and any exception becomes ERR_20040.
	 */
	@Override
	public OrderRequestDTO getHistorySR(String serviceRequestId, String version, String authToken, String legalEntityId)
			throws ApplicationException {
		try {
			Map<String, Object> inputMap1 = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			String queryParams="";
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			inputMap1.put("serviceRequestId", serviceRequestId);
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtils.isNotBlank(version)) {
				params.put("version", version);
			}
			// With version as the only possible filter, queryParams is either "version=<value>" or
			// empty, and an empty value is not sent.
			queryParams = params.entrySet().stream().map(p -> p.getKey() + "=" + p.getValue())
					.reduce((p1, p2) -> p1 + "&" + p2).orElse("");
			if(StringUtils.isNotBlank(queryParams)) {
				inputMap1.put("queryParams", queryParams);
			}
			String backendResp = Executor.invokeService(ServiceRequestAPIServices.SERVICEREQUESTJSON_GETHISTORYSR,
					inputMap1, headerMap);
			JSONObject backendResponse = Utilities.convertStringToJSON(backendResp);
			if (backendResponse == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}
			if (backendResponse.has("errmsg") && StringUtils.isNotEmpty(backendResponse.getString("errmsg"))) {
				LOG.error("SR Cancel Request Returned error message: " + backendResponse.getString("errmsg"));
				orderRequestDTO.setErrorMessage(backendResponse.getString("errmsg"));
				if (StringUtils.isNotEmpty(backendResponse.getString("message"))) {
					orderRequestDTO.setMessage(backendResponse.getString("message"));
				}
				return orderRequestDTO;
			}
			orderRequestDTO.setRequestOut(backendResponse);
			return orderRequestDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	/**
	 * Loads one stored request as a ServiceRequestDTO for approveSR, updateSR and cancelSR, using
	 * only the first array entry. A failure of getSRDetailsByID, an empty serviceReqs array, a
	 * blank type or subType, or a Jackson mapping failure is thrown as SRNotFoundException with
	 * ERR_20049.
	 */
	private ServiceRequestDTO getRequestDetails (String SRID, String authToken, String legalEntityId) throws SRNotFoundException{
	    OrderRequestDTO getSRResponse = new OrderRequestDTO(); 

	    try {
	    	getSRResponse = getSRDetailsByID(SRID, authToken, legalEntityId);
		} catch (Exception e) {	
			LOG.error(e);
			throw new SRNotFoundException(ErrorCodeEnum.ERR_20049);
		}
	    
	    // requestOut holds the parsed JSON, which is turned back into text and parsed again here.
	    // getJSONArray and getString throw JSONException for a missing key; that is not an
	    // SRNotFoundException and reaches the callers' generic catch.
	    String backendResponse =  getSRResponse.getRequestOut().toString();
	    
		JSONObject backendResponseObj = Utilities.convertStringToJSON(backendResponse);
		JSONArray serviceRequest = backendResponseObj.getJSONArray("serviceReqs");

		if (serviceRequest.length() == 0) {	
			throw new SRNotFoundException(ErrorCodeEnum.ERR_20049);
		}
		JSONObject srObj = serviceRequest.getJSONObject(0);
		ServiceRequestDTO SRResponse = new ServiceRequestDTO();
		if(StringUtils.isBlank(srObj.getString("type")) || StringUtils.isBlank(srObj.getString("subType"))) {
			throw new SRNotFoundException(ErrorCodeEnum.ERR_20049);
		}
	    ObjectMapper objectMapper = new ObjectMapper();
		// Keys in the stored request without a matching DTO property are ignored rather than
		// failing the mapping, so extra backend fields do not turn into ERR_20049.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    try {
	      SRResponse = objectMapper.readValue(srObj.toString(), ServiceRequestDTO.class);
	    }
	    catch (Exception e) {
	      LOG.error(e);
	      throw new SRNotFoundException(ErrorCodeEnum.ERR_20049);
	    }
		return SRResponse;
	}
	
	/**
	 * Loads the first serviceReqConfig entry for a type and subType as an SRConfigDTO, using
	 * getTemplateDetails. A lookup failure, an empty array, a blank type or subType, or a mapping
	 * failure becomes ConfigNotFoundException with ERR_20050. Missing keys raise JSONException, as
	 * in getRequestDetails.
	 */
	private SRConfigDTO getConfigDetails(String type, String subType, String authToken, String legalEntityId) throws ConfigNotFoundException {
	    OrderRequestDTO getConfigResponse = new OrderRequestDTO(); 

	    try {
	    	getConfigResponse = getTemplateDetails(type, subType, authToken, legalEntityId);	    	
		} catch (Exception e) {	
			LOG.error(e);
			throw new ConfigNotFoundException(ErrorCodeEnum.ERR_20050);
		}
	    
	    String backendResponse =  getConfigResponse.getRequestOut().toString();
	    
		JSONObject backendResponseObj = Utilities.convertStringToJSON(backendResponse);
		JSONArray serviceRequestConfigArray = backendResponseObj.getJSONArray("serviceReqConfig");

		if (serviceRequestConfigArray.length() == 0) {	
			throw new ConfigNotFoundException(ErrorCodeEnum.ERR_20050);
		}
		JSONObject srConfig = serviceRequestConfigArray.getJSONObject(0);
		SRConfigDTO configResponse = new SRConfigDTO();
		if(StringUtils.isBlank(srConfig.getString("type")) || StringUtils.isBlank(srConfig.getString("subType"))) {
			throw new ConfigNotFoundException(ErrorCodeEnum.ERR_20050);
		}
	    ObjectMapper objectMapper = new ObjectMapper();
		// As in getRequestDetails, configuration keys without a matching DTO property are ignored.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    try {
	    	configResponse = objectMapper.readValue(srConfig.toString(), SRConfigDTO.class);
	    }
	    catch (Exception e) {
	      LOG.error(e);
	      throw new ConfigNotFoundException(ErrorCodeEnum.ERR_20050);
	    }
		return configResponse;
	}

	/**
	 * Searches requests by criteria, all sent as query parameters. Unlike getOrderDetails, partyId
	 * is one of them, included only when not blank, and the account filter is named accountId. The
	 * parsed reply is returned in requestOut with partyId echoed, and any failure becomes
	 * ERR_20040.
	 */
	@Override
	public OrderRequestDTO getSRDetailsBasedOnCriteria(String partyId, String accountId, String subType, String type,
			String status, String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			Map<String, Object> inputMap = new HashMap<>();
			Map<String, Object> headerMap = new HashMap<>();
			OrderRequestDTO orderRequestDTO = new OrderRequestDTO();
			String queryParams="";
			headerMap = generateSecurityHeaders(authToken, headerMap);
			headerMap.put("companyid", legalEntityId);
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtils.isNotBlank(accountId)) {
				params.put("accountId", accountId);
			}
			if (StringUtils.isNotBlank(status)) {
				params.put("status", status);
			}
			if (StringUtils.isNotBlank(type)) {
				params.put("type", type);
			}
			if (StringUtils.isNotBlank(subType)) {
				params.put("subType", subType);
			}
			if (StringUtils.isNotBlank(dateFrom)) {
				params.put("dateFrom", dateFrom);
			}
			if (StringUtils.isNotBlank(dateTo)) {
				params.put("dateTo", dateTo);
			}
			if (StringUtils.isNotBlank(pageNumber)) {
				params.put("pageNumber", pageNumber);
			}
			if (StringUtils.isNotBlank(pageSize)) {
				params.put("pageSize", pageSize);
			}	
			if (StringUtils.isNotBlank(partyId)) {
				params.put("partyId", partyId);
			}		
			// When every filter is blank, the query string is empty and inputMap goes out with no
			// entries.
			queryParams = params.entrySet().stream().map(p -> p.getKey() + "=" + p.getValue())
					.reduce((p1, p2) -> p1 + "&" + p2).orElse("");
			if(StringUtils.isNotBlank(queryParams)) {
				inputMap.put("queryParams", queryParams);
			}
			String serviceResponse = Executor.invokeService(ServiceRequestAPIServices.SERVICEREQUESTJSON_GETSRDETAILSBASEDONCRITERIA,
					inputMap, headerMap);
			JSONObject serviceResponseJSON = Utilities.convertStringToJSON(serviceResponse);
			if (serviceResponseJSON == null) {
				throw new ApplicationException(ErrorCodeEnum.ERR_20041);
			}	
			orderRequestDTO.setPartyId(partyId);	
			orderRequestDTO.setRequestOut(serviceResponseJSON);
			return orderRequestDTO;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}
}
