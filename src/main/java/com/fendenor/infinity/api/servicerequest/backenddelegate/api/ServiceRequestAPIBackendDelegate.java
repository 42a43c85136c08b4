/*
 * Declares the backend-side operations for service requests: creating orders, reading templates,
 * details, history and filtered lists, and moving a request through approval, rejection,
 * withdrawal, update, cancellation and status triggering. Every method takes an auth token and a
 * legal entity id, and reports failure through ApplicationException. Order creation returns a raw
 * middleware Result, while the other methods return the request, response or approval DTOs.
 */
package com.fendenor.infinity.api.servicerequest.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.servicerequest.dto.OrderRequestDTO;
import com.fendenor.infinity.api.servicerequest.dto.ResponseDTO;
import com.fendenor.infinity.api.servicerequest.dto.SRApprovalResponseDTO;

public interface ServiceRequestAPIBackendDelegate extends BackendDelegate {

  /**
   * The sub type id comes before the request body here, the reverse of the business delegate's
   * createOrder, so callers must pass arguments in this order.
   */
  Result createOrder(String partyid, String accountid, String type, String subtypeid,
      String requestBody, String cacheKeyForAuth, String authToken,
      String signatoryApprovalRequired, String legalEntityId) throws ApplicationException;

  OrderRequestDTO getTemplateDetails(String type, String subtype, String authToken, String legalEntityId)
  throws ApplicationException;

  /**
   * dateTo comes before dateFrom in this list, and getSRDetailsBasedOnCriteria repeats the same
   * order.
   */
  OrderRequestDTO getOrderDetails(String partyId, String accountId, String subType, String type,
      String status, String dateTo, String dateFrom, String pageNumber, String pageSize,
      String authToken, String legalEntityId) throws ApplicationException;

  ResponseDTO triggerForStatus(String dateFrom, String dateTo, String type, String status,
		String subtype, String id,String authToken, String legalEntityId) throws ApplicationException;
	
  SRApprovalResponseDTO approveSR(String partyID, String srID, String sigApproved,
      String comments, String id,String authToken, String legalEntityId) throws ApplicationException;
  
  SRApprovalResponseDTO rejectSR(String partyID, String srID, String comments, String authToken, String legalEntityId) throws ApplicationException;
  
  SRApprovalResponseDTO withdrawSR(String partyID, String srID, String comments, String authToken, String legalEntityId) throws ApplicationException;

  /**
   * The name is singular although the parameter name is plural; the business delegate's
   * getSRDetailsByIDs forwards to this method.
   */
  OrderRequestDTO getSRDetailsByID(String serviceRequestIds, String authToken, String legalEntityId)
          throws ApplicationException;
			  
  ResponseDTO updateSR(String serviceRequestId, String uuid, String requestBody,
  String signatoryApprovalRequired, String authToken, String legalEntityId) throws ApplicationException; 
  
  ResponseDTO cancelSR(String serviceRequestId, String uuid, String requestBody,
  String signatoryApprovalRequired, String authToken, String legalEntityId) throws ApplicationException; 
  
  OrderRequestDTO getHistorySR(String id, String version, String authToken, String legalEntityId) throws ApplicationException;
  
  /**
   * Shares its full parameter list with getOrderDetails, so both must be called with the same
   * argument order.
   */
  OrderRequestDTO getSRDetailsBasedOnCriteria(String partyId, String accountId, String subType, String type,
	       String status, String dateTo, String dateFrom, String pageNumber, String pageSize,
	       String authToken, String legalEntityId) throws ApplicationException;
}
