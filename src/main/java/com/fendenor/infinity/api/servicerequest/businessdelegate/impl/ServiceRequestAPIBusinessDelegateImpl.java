/*
 * Implements the business delegate by forwarding each call to the backend delegate obtained from
 * DBPAPIAbstractFactoryImpl. createOrder, updateSR and cancelSR first rewrite the quoting in the
 * request body, so single-quoted text reaches the backend with double quotes. When any other
 * exception is raised, it is logged and replaced by an ApplicationException with ERR_20040. Only
 * those three methods let an ApplicationException from the backend pass through unchanged. The
 * class holds no state except a static logger.
 */
package com.fendenor.infinity.api.servicerequest.businessdelegate.impl;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.servicerequest.backenddelegate.api.ServiceRequestAPIBackendDelegate;
import com.fendenor.infinity.api.servicerequest.businessdelegate.api.ServiceRequestAPIBusinessDelegate;
import com.fendenor.infinity.api.servicerequest.constants.ErrorCodeEnum;
import com.fendenor.infinity.api.servicerequest.dto.OrderRequestDTO;
import com.fendenor.infinity.api.servicerequest.dto.ResponseDTO;
import com.fendenor.infinity.api.servicerequest.dto.SRApprovalResponseDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceRequestAPIBusinessDelegateImpl implements ServiceRequestAPIBusinessDelegate {

	/**
	 * This is the only field, so nothing is kept between calls.
	 */
	private static final Logger LOG = LogManager.getLogger(ServiceRequestAPIBusinessDelegateImpl.class);

	@Override
	public Result createOrder(String partyid, String accountid,	String type, String requestbody, String subtypeid,
			String cacheKeyForAuth, String authToken, String signatoryApprovalRequired, String legalEntityId)
			throws ApplicationException {
		try {
			// The backend delegate is looked up from the factory on every call rather than kept in
			// a field.
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

	          /*Unescaped single quotes in the request body become double quotes,
	           * escaped ones (\') become plain single quotes*/
            String reqbody = requestbody.replaceAll("(?<!\\\\)'", "\"");
             // This step must come after the regex: the lookbehind leaves each \' untouched, and
             // only then is the backslash removed. If the steps were reversed, every \' would
             // first become ' and then be turned into a double quote. Example: {'note':'it\'s'}
             // becomes {"note":"it\'s"} after the regex and {"note":"it's"} after this line.
             reqbody = reqbody.replace("\\'", "'");
            // Sub type id and body are swapped here to fit the backend's parameter order. A null
            // requestbody fails on replaceAll with a NullPointerException, which the generic catch
            // turns into ERR_20040.
            return backendDelegate.createOrder(partyid, accountid, type, subtypeid, reqbody,
                      cacheKeyForAuth, authToken, signatoryApprovalRequired,legalEntityId);
		} catch (ApplicationException e) {
			// ApplicationExceptions from the backend keep their own error code instead of being
			// wrapped again.
			throw e;
		} catch (Exception e) {
			// Any other failure is logged, and the caller sees only ERR_20040.
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}

	@Override
	public OrderRequestDTO getTemplateDetails(String type, String subtype, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			return backendDelegate.getTemplateDetails(type, subtype, authToken,
					legalEntityId);
		} catch (Exception e) {
			// This catch also matches ApplicationException, so an error thrown by the backend is
			// logged and replaced with ERR_20040, and its own code is lost. The same holds for
			// every method here that has no separate ApplicationException catch.
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	
	@Override
	public OrderRequestDTO getOrderDetails(String partyId, String accountId, String subType, String type,
			String status, String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken,
			String legalEntityId) throws ApplicationException {

		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// Arguments pass through in the declared order, with dateTo before dateFrom.
			return backendDelegate.getOrderDetails(partyId, accountId, subType, type, status,
					dateTo, dateFrom, pageNumber, pageSize, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}

	@Override
	public ResponseDTO triggerForStatus(String dateFrom, String dateTo, String type, String status, String subtypeId,
			String id, String authToken, String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// subtypeId and id are passed in the positions the backend declares for them.
			return backendDelegate.triggerForStatus(dateFrom, dateTo, type, status, subtypeId, id, 
					authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}
	
	@Override
	public SRApprovalResponseDTO approveSR(String partyID, String serviceRequestID, String signatoryApproved,
			String comments, String approvalId, String authToken, String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// approvalId is handed on as the backend's id parameter.
			return backendDelegate.approveSR(partyID, serviceRequestID, signatoryApproved,
					comments, approvalId, authToken,legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}
	
	@Override
	public SRApprovalResponseDTO rejectSR(String partyID, String serviceRequestID, String comments, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			return backendDelegate.rejectSR(partyID, serviceRequestID,
					comments, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}

	@Override
	public SRApprovalResponseDTO withdrawSR(String partyID, String serviceRequestID, String comments, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			return backendDelegate.withdrawSR(partyID, serviceRequestID,
					comments, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}

	}

	@Override
	public OrderRequestDTO getSRDetailsByIDs(String serviceRequestID, String authToken, String legalEntityId) throws ApplicationException {
		try {
		    ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
			        .getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// Forwards to the backend method with the singular name, using the same id string.
			return backendDelegate.getSRDetailsByID(serviceRequestID, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}
	
	@Override
	public ResponseDTO updateSR(String serviceRequestID, String uuid, String requestIn,
			String signatoryApprovalRequired, String authToken, String legalEntityId) throws ApplicationException {
		try {
	    	/*Unescaped single quotes in the request body become double quotes,
	         * escaped ones (\') become plain single quotes*/
            String reqbody = requestIn.replaceAll("(?<!\\\\)'", "\"");
             // This is the same two-step quote rewrite as in createOrder, in the same order for
             // the same reason. A null requestIn throws a NullPointerException and ends as
             // ERR_20040.
             reqbody = reqbody.replace("\\'", "'");
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);
					
			return backendDelegate.updateSR(serviceRequestID, uuid, reqbody, 
					signatoryApprovalRequired,authToken, legalEntityId);
		} catch (ApplicationException e) {
			// Unlike the read methods, updateSR lets the backend's ApplicationException through
			// unchanged.
			throw e;
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}
	
	@Override
	public ResponseDTO cancelSR(String serviceRequestId, String uuid, String requestBody,
			  String signatoryApprovalRequired, String authToken, String legalEntityId) throws ApplicationException {
			try {
			    	/*Unescaped single quotes in the request body become double quotes,
			         * escaped ones (\') become plain single quotes*/
				String reqbody = requestBody.replaceAll("(?<!\\\\)'", "\"");
				 // Applies the same rewrite as updateSR and createOrder, so a body such as
				 // {'r':'x'} reaches the backend as {"r":"x"}.
				 reqbody = reqbody.replace("\\'", "'");
				ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
						.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);
						
				return backendDelegate.cancelSR(serviceRequestId, uuid, reqbody, 
						signatoryApprovalRequired,authToken,legalEntityId);
			} catch (ApplicationException e) {
				// ApplicationExceptions from the backend pass through with their original code.
				throw e;
			} catch (Exception e) {
				LOG.error(e);
				throw new ApplicationException(ErrorCodeEnum.ERR_20040);
			}
	}
	
	@Override
	public OrderRequestDTO getHistorySR(String serviceRequestID, String version, String authToken, String legalEntityId) throws ApplicationException {
		try {
			  ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// The version is passed on as given, with no check on its form here.
			return backendDelegate.getHistorySR(serviceRequestID, version, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}
	}

	@Override
	public OrderRequestDTO getSRDetailsBasedOnCriteria(String partyId, String accountId, String subType, String type,
			String status, String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken,
			String legalEntityId) throws ApplicationException {
		try {
			ServiceRequestAPIBackendDelegate backendDelegate = DBPAPIAbstractFactoryImpl
					.getBackendDelegate(ServiceRequestAPIBackendDelegate.class);

			// Takes the same parameter list as getOrderDetails but calls a separate backend
			// method.
			return backendDelegate.getSRDetailsBasedOnCriteria(partyId, accountId, subType, type, status,
					dateTo, dateFrom, pageNumber, pageSize, authToken, legalEntityId);
		} catch (Exception e) {
			LOG.error(e);
			throw new ApplicationException(ErrorCodeEnum.ERR_20040);
		}		
	}
  
}
