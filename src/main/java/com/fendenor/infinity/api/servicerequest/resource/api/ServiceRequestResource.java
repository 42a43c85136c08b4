/*
 * Declares the service-request operations a Resource implementation provides: creating, listing,
 * reading, updating, cancelling, approving, rejecting and withdrawing requests, plus template
 * lookup, status triggering and version history. Every method returns a middleware Result and
 * takes all of its inputs, including the auth token and legal entity id, as strings.
 */
package com.fendenor.infinity.api.servicerequest.resource.api;

import com.dbp.core.api.Resource;
import com.konylabs.middleware.dataobject.Result;

public interface ServiceRequestResource extends Resource {

	public Result createOrder(String partyid, String accountid, String type, String requestBody, String subtypeid, String cacheKeyForAuth,
			String authToken, String signatoryApprovalRequired, String legalEntityId);

	public Result getTemplateDetails(String type, String subtype, String authToken, String legalEntityId);

	/**
	 * Takes the same parameters in the same order as getSRDetailsBasedOnCriteria, and page number
	 * and page size arrive as strings.
	 */
	public Result getOrderDetails(String partyId, String accountId, String subType, String type, String status,
			String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken, String legalEntityId);

	/**
	 * Takes a key, as approveSR does, alongside its date, type and status filters.
	 */
	public Result triggerForStatus(String dateFrom, String dateTo, String type, String status, String subtype,
			String key, String authToken, String legalEntityId);

	/**
	 * Of approveSR, rejectSR and withdrawSR, only this one also takes a signatory-approved flag
	 * and a key.
	 */
	public Result approveSR(String partyID, String serviceRequestId, String signatoryApproved, String comments, String key, String authToken,
			String legalEntityId);

	public Result rejectSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId);

	public Result withdrawSR(String partyID, String serviceRequestId, String comments, String authToken, String legalEntityId);

	public Result getSRdetailsForID(String partyId, String serviceRequestIds, String authToken, String legalEntityId);

	/**
	 * Shares its exact signature with cancelSR.
	 */
	public Result updateSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId);

	public Result cancelSR(String serviceRequestId, String uuid, String requestBody, String signatoryApprovalRequired, String authToken, String legalEntityId);

	public Result getHistorySR(String serviceRequestId, String version, String authToken, String legalEntityId);

	public Result getSRDetailsBasedOnCriteria(String partyId, String accountId, String subType, String type, String status,
			String dateTo, String dateFrom, String pageNumber, String pageSize, String authToken, String legalEntityId);

}
