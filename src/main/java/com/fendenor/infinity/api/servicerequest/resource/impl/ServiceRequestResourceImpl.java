/*
 * Validates incoming service-request calls, forwards them to a ServiceRequestAPIBusinessDelegate
 * obtained from the DBP factory, and turns the delegate's replies into middleware Result objects.
 * Each method checks its required string inputs first and returns a fixed ErrorCodeEnum result for
 * the first check that fails, so no delegate method runs on bad input. Lookups serialize the
 * returned DTO with org.json and convert its requestOut property. Approve, reject, withdraw,
 * update and cancel calls convert the whole DTO and re-map an errorMessage field into ERR_20048.
 * Exceptions are logged and become ERR_20041, except that updateSR and cancelSR pass through an
 * ApplicationException's own code. The class keeps no state besides its logger, and it looks up a
 * delegate again on each call.
 */
package com.fendenor.infinity.api.servicerequest.resource.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.servicerequest.businessdelegate.api.ServiceRequestAPIBusinessDelegate;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.servicerequest.dto.OrderRequestDTO;
import com.fendenor.infinity.api.servicerequest.dto.ResponseDTO;
import com.fendenor.infinity.api.servicerequest.dto.SRApprovalResponseDTO;
import com.fendenor.infinity.api.servicerequest.resource.api.ServiceRequestResource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Implements ServiceRequestResource. Each public method returns a Result instead of throwing,
 * because each one wraps its body in a catch for Exception that builds an error Result.
 */
public class ServiceRequestResourceImpl implements ServiceRequestResource {
	private static final Logger LOG = LogManager.getLogger(ServiceRequestResourceImpl.class);

	@Override
	public Result createOrder(String partyid, String accountid, String type, String requestBody, String subtypeid,
			String cacheKeyForAuth, String authToken, String signatoryApprovalRequired, String legalEntityId) {
		Result result = new Result();
		try {
			// Four inputs are mandatory, while accountid and legalEntityId may be blank and are
			// passed through unchanged. The first failing check decides the error, so a call
			// missing both partyid and authToken gets ERR_20001, not ERR_20055.
			if (StringUtils.isBlank(partyid) || StringUtils.isBlank(type) || StringUtils.isBlank(requestBody) ||
					StringUtils.isBlank(subtypeid)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
			// Normalizes the flag without lowercasing it. Any casing of "true" is kept as sent, so
			// "TRUE" stays "TRUE". Null, blank or any other value, such as "yes", becomes "false".
			if (!StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "true")) {
				signatoryApprovalRequired = "false";
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			// The cache key is checked after the token, so a request missing both reports
			// ERR_20055 rather than ERR_20004.
			if(StringUtils.isBlank(cacheKeyForAuth)) {
				return ErrorCodeEnum.ERR_20004.setErrorCode(new Result());
			}
			// The delegate comes from the DBP factory on every call rather than from a field. A
			// null lookup is recorded only at debug level.
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// The delegate already returns a Result, so it goes back to the caller as is, with no
			// errorMessage mapping in this layer.
			result=businessDelegate.createOrder(partyid, accountid, type, requestBody, subtypeid, cacheKeyForAuth,
					authToken, signatoryApprovalRequired, legalEntityId);
			return result;
		} catch (Exception e) {
			// Any failure in validation, lookup or the delegate call ends here and is reported as
			// the generic ERR_20041.
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
	}

	@Override
	public Result getTemplateDetails(String type, String subtype, String authToken, String legalEntityId){
		Result result = new Result();
		try {
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// Only type and subtype are required. legalEntityId may be blank and is forwarded as
			// received.
			if (StringUtils.isBlank(type) || StringUtils.isBlank(subtype)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			// The delegate returns a DTO, not a Result. A null DTO maps to ERR_20003.
			OrderRequestDTO templateDtls = businessDelegate.getTemplateDetails(type, subtype, authToken, legalEntityId);
			if (templateDtls == null) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// org.json builds this object from the DTO's bean getters, so requestOut comes from
			// its requestOut getter. get throws JSONException when that key is absent, including
			// when the value is null, because null properties are left out. The catch then turns
			// that into ERR_20041.
			JSONObject responseObj = new JSONObject(templateDtls);
			String response = responseObj.get("requestOut").toString();
			// Only the requestOut payload is converted, so the DTO's other properties never reach
			// the caller.
			result = JSONToResult.convert(response);
			return result;
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
	}

	@Override
	public Result getOrderDetails(String partyId, String accountId, String subType, String type, String status,
			String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// Only partyId is required. The filters, dates and paging values may be blank and are
			// forwarded as received.
			if (StringUtils.isBlank(partyId)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}

            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			OrderRequestDTO orderDetails = businessDelegate.getOrderDetails(partyId, accountId, subType, type, status,
					dateTo, dateFrom, pageNumber, pageSize, authToken,legalEntityId);
			if (orderDetails == null) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// Uses the same requestOut extraction as getTemplateDetails. A DTO without requestOut
			// ends in the catch with ERR_20041 rather than ERR_20003.
			JSONObject responseObj = new JSONObject(orderDetails);
			String response = responseObj.get("requestOut").toString();
			result = JSONToResult.convert(response);
			return result;
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
	}

	@Override
	public Result triggerForStatus(String dateFrom,String dateTo, String type, String status, String subtype, String key, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// type, subtype and status are required. The dates, key and legalEntityId are optional
			// and go to the delegate unchanged.
			if (StringUtils.isBlank(type) || StringUtils.isBlank(subtype) || StringUtils.isBlank(status)){
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			ResponseDTO triggerResponse = businessDelegate.triggerForStatus(dateFrom,dateTo,type, status, subtype, key, authToken, legalEntityId);
			if (triggerResponse == null) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// A reply whose message is blank is treated like no reply and also yields ERR_20003.
			// Otherwise the message becomes the only statusMessage parameter of the result.
			if (StringUtils.isNotBlank(triggerResponse.getMessage())) {
				String response = triggerResponse.getMessage();
				result.addStringParam("statusMessage",response);
			} else {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		// Reached only on the success path, returning the Result that carries statusMessage.
		return result;
	}

	@Override
	public Result approveSR(String partyID, String serviceRequestId, String signatoryApproved, String comments, String key, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			// validating service request Approval mandatory fields
			if(StringUtils.isBlank(partyID) || StringUtils.isBlank(serviceRequestId)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            // The checks run in a fixed order: ids, then token, then key. For example, a blank
            // serviceRequestId with a blank key returns ERR_20001, and a blank key alone returns
            // ERR_20004.
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			if(StringUtils.isBlank(key)) {
				return ErrorCodeEnum.ERR_20004.setErrorCode(new Result());
			}
			// Blank values get defaults, "false" for the flag and "-" for comments, so the
			// delegate never receives them blank. A non-blank flag such as "yes" is forwarded
			// unchanged, unlike in createOrder, which would replace it with "false".
			if(StringUtils.isBlank(signatoryApproved)) {
				signatoryApproved = "false";
			}
			if(StringUtils.isBlank(comments)) {
				comments = "-";
			}
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			SRApprovalResponseDTO response = businessDelegate.approveSR(partyID, serviceRequestId, signatoryApproved, comments, key, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(response.toString()) || response == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}

			// The approval DTO is serialized whole, not through requestOut, so its fields can be
			// read as Result parameters below.
			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				// When both errorMessage and message are set, they are joined with one space and
				// appended to ERR_20048. For example, "Invalid state" and "SR closed" become
				// "Invalid state SR closed".
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				// With only errorMessage set, it is appended alone. If errorMessage is blank, the
				// converted reply counts as success, even when message is set.
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		// On success, returns the flattened DTO itself, so callers see every property the DTO
		// exposes through getters.
		return result;
	}

	@Override
	public Result rejectSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			// validating service request Approval mandatory fields
			if(StringUtils.isBlank(partyID) || StringUtils.isBlank(serviceRequestId)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			// Only blank comments get a default here. Unlike approveSR, there is no key or
			// approval flag to check.
			if(StringUtils.isBlank(comments)) {
				comments = "-";
			}

			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// Reject replies go through the same handling as approvals: the whole DTO is
			// flattened, and errorMessage and message are mapped onto ERR_20048.
			SRApprovalResponseDTO response = businessDelegate.rejectSR(partyID, serviceRequestId, comments, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(response.toString()) || response == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}

			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		}
		catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}

	@Override
	public Result withdrawSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			// Validating service request Approval mandatory fields
			if(StringUtils.isBlank(partyID) || StringUtils.isBlank(serviceRequestId)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			// A blank comment becomes "-", matching rejectSR, so the delegate never receives an
			// empty comment.
			if(StringUtils.isBlank(comments)) {
				comments = "-";
			}

			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// The withdraw reply is handled like the reject reply. Only a non-blank errorMessage
			// turns it into ERR_20048.
			SRApprovalResponseDTO response = businessDelegate.withdrawSR(partyID, serviceRequestId, comments, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(response.toString()) || response == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}

			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		}
		catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}

	@Override
	public Result getSRdetailsForID(String partyId, String serviceRequestIds, String authToken, String legalEntityId)
	{
		Result result = new Result();
		try {
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
            // The token is the only input validated here. The serviceRequestIds string goes to the
            // delegate as received.
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			OrderRequestDTO srDetails = businessDelegate.getSRDetailsByIDs(serviceRequestIds, authToken, legalEntityId);
			if (srDetails == null) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// Extracts requestOut the same way as the other lookups. Without that key, get throws
			// and the caller gets ERR_20041.
			JSONObject responseObj = new JSONObject(srDetails);
			String response = responseObj.get("requestOut").toString();
			result = JSONToResult.convert(response);
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}

	@Override
	public Result updateSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			// serviceRequestId, uuid and requestBody are required. The approval flag is normalized
			// only after the token check, so its value never affects which validation error is
			// returned.
			if (StringUtils.isBlank(serviceRequestId) || StringUtils.isBlank(uuid) || StringUtils
					.isBlank(requestBody)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			// Applies the same normalization as createOrder: "True" passes through as "True",
			// while "no" or null becomes "false".
			if (!StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "true")) {
				signatoryApprovalRequired = "false";
			}
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			ResponseDTO response = businessDelegate.updateSR(serviceRequestId, uuid, requestBody, signatoryApprovalRequired, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(response.toString()) || response == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}
			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		} catch (ApplicationException e) {
			LOG.error(e);
			return ((ErrorCodeEnum) e.getErrorCodeEnum()).setErrorCode(new Result());
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}

	/**
	 * Mirrors updateSR in validation, flag normalization, reply mapping and exception handling,
	 * and differs only in calling the delegate's cancelSR.
	 */
	@Override
	public Result cancelSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			if (StringUtils.isBlank(serviceRequestId) || StringUtils.isBlank(uuid) || StringUtils
					.isBlank(requestBody)) {
				return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
			}
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			if (!StringUtils.equalsIgnoreCase(signatoryApprovalRequired, "true")) {
				signatoryApprovalRequired = "false";
			}
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			ResponseDTO response = businessDelegate.cancelSR(serviceRequestId, uuid, requestBody, signatoryApprovalRequired, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(response.toString()) || response == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}
			JSONObject responseObj = new JSONObject(response);
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		} catch (ApplicationException e) {
			LOG.error(e);
			return ((ErrorCodeEnum) e.getErrorCodeEnum()).setErrorCode(new Result());
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		return result;
	}

	@Override
	public Result getHistorySR(String serviceRequestId, String version, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			// Only serviceRequestId is required. version may be blank and is passed to the
			// delegate unchanged.
			if (StringUtils.isBlank(serviceRequestId)) {
                return ErrorCodeEnum.ERR_20001.setErrorCode(new Result());
            }
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			OrderRequestDTO responseDTO = businessDelegate.getHistorySR(serviceRequestId, version, authToken, legalEntityId);
			// Response Null Check
			if (StringUtils.isBlank(responseDTO.toString()) || responseDTO == null) {
				return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
			}

			JSONObject responseObj = new JSONObject(responseDTO);
			
			// A reply that carries requestOut is a normal history result, and only that payload is
			// returned. Because org.json leaves out null properties, a null requestOut falls
			// through to the error branch below.
			if (responseObj.has("requestOut")) {
				String response = responseObj.get("requestOut").toString();
				result = JSONToResult.convert(response);
				return result;
			}
			
			// Without "requestOut" the response is treated as an error response
			result = JSONToResult.convert(responseObj.toString());

			// Controller Error Response Check
			if( StringUtils.isNotBlank(result.getParamValueByName("errorMessage")) &&
					StringUtils.isNotBlank(result.getParamValueByName("message")) ) {
				// Applies the same errorMessage-plus-message joining as approveSR when the history
				// reply has no requestOut.
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage") + " " + result.getParamValueByName("message"));
			} else if(StringUtils.isNotBlank(result.getParamValueByName("errorMessage"))) {
				return ErrorCodeEnum.ERR_20048.appendError(new Result(), result.getParamValueByName("errorMessage"));
			}
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
		// Reached when the reply has no requestOut and no errorMessage. The whole flattened DTO is
		// then returned as the result.
		return result;
	}

	@Override
	public Result getSRDetailsBasedOnCriteria(String partyId, String accountId, String subType, String type,
											  String status, String dateTo, String dateFrom, String pageNumber,
											  String pageSize, String authToken, String legalEntityId) {
		Result result = new Result();
		try {
			ServiceRequestAPIBusinessDelegate businessDelegate = DBPAPIAbstractFactoryImpl
					.getBusinessDelegate(ServiceRequestAPIBusinessDelegate.class);
			if (businessDelegate == null) {
				LOG.debug("The Business delegate is mapped null");
			}
			// Fails with ERR_20935 only when all seven filters are blank, so any one of them, such
			// as status alone, is enough. pageNumber and pageSize do not count as criteria.
			if (StringUtils.isBlank(partyId) && StringUtils.isBlank(accountId) && StringUtils.isBlank(subType) && StringUtils.isBlank(type) && StringUtils.isBlank(status) && StringUtils.isBlank(dateTo) && StringUtils.isBlank(dateFrom) ) {
				return ErrorCodeEnum.ERR_20935.setErrorCode(new Result());
			}

            // The token is checked after the criteria, so a call with no filters and no token gets
            // ERR_20935.
            if(StringUtils.isBlank(authToken)) {
            	return ErrorCodeEnum.ERR_20055.setErrorCode(new Result());
            }
			OrderRequestDTO srDetails = businessDelegate.getSRDetailsBasedOnCriteria(partyId, accountId, subType,
					type, status, dateTo, dateFrom, pageNumber, pageSize, authToken, legalEntityId);
			if (srDetails == null) {
				return ErrorCodeEnum.ERR_20003.setErrorCode(new Result());
			}
			// Converts only requestOut, as in getOrderDetails. A missing key ends in the catch
			// with ERR_20041.
			JSONObject responseObj = new JSONObject(srDetails);
			String response = responseObj.get("requestOut").toString();
			result = JSONToResult.convert(response);
			return result;
		} catch (Exception e) {
			LOG.error(e);
			return ErrorCodeEnum.ERR_20041.setErrorCode(new Result());
		}
	}
}
