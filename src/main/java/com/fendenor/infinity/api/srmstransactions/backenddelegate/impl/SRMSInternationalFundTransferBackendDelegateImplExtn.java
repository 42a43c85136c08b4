/*
 * Sends international fund transfer operations to a backend and maps each JSON string reply back
 * into an InternationalFundTransferDTO. Methods that take a DTO serialise it into a string-keyed
 * map first. Validation passes that map straight to SRMSTransactionsHelper. Creation first
 * converts the input to SRMSInternationalDTO and reshapes it through the TransformSRMSRequest
 * singleton before calling createOrder. Cancel, delete, edit and fetch call static methods on
 * TransactionBackendDelegateimpl, while the approve, reject and withdraw operations only log an
 * error and return null. The class holds no state besides its logger, and every caught failure
 * ends in a logged error and a null result, so callers must check for null.
 */
package com.fendenor.infinity.api.srmstransactions.backenddelegate.impl;

import com.dbp.core.util.JSONUtils;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InternationalFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferDTO;
import com.fendenor.infinity.api.srmstransactions.config.SRMSTransactionsHelper;
import com.fendenor.infinity.api.srmstransactions.config.TransformSRMSRequest;
import com.fendenor.infinity.api.srmstransactions.constants.SRMSTransactionsConstants;
import com.fendenor.infinity.api.srmstransactions.dto.SRMSInternationalDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SRMSInternationalFundTransferBackendDelegateImplExtn
		implements SRMSTransactionsConstants, InternationalFundTransferBackendDelegate {

	private static final Logger LOG = LogManager.getLogger(SRMSInternationalFundTransferBackendDelegateImplExtn.class);

	/**
	 * Service call to validate the transaction
	 *
	 */
	@Override
	public InternationalFundTransferDTO validateTransaction(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {

		// org.json's JSONObject(Object) builds keys from the DTO's public getters, so a getter
		// named getAmount returning "100" becomes the entry "amount" -> "100". Turning that object
		// into a string and parsing it again gives the plain Map<String, Object> that the helper
		// takes.
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			// Returning here means a serialisation failure stops the call before any backend
			// request is made.
			return null;
		}
		try {
			LOG.debug("SRMS - International Bank Account Transfer validate Request Payload :" + requestParameters.toString());
			// Validation sends the unconverted backend DTO map, with no SRMSInternationalDTO
			// conversion and no transform step, unlike the two create methods.
			String response = SRMSTransactionsHelper.validateTransaction(requestParameters, request);
			LOG.debug("SRMS - International Bank Account Transfer validate Response :" + response);
			// A reply that cannot be mapped onto the DTO type is caught below, so the caller gets
			// null instead of a partly filled object.
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to create a transaction without approval
	 *
	 */
	@Override
	public InternationalFundTransferDTO createTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		// The conversion happens before serialisation, so the map's keys come from
		// SRMSInternationalDTO's getters rather than from the backend DTO's getters.
		SRMSInternationalDTO internationalBankDTOInput = new SRMSInternationalDTO().convert(input);
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(internationalBankDTOInput).toString(), String.class,
					Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
		// The transform gets the converted map and the request and returns a new parameter map.
		// Only that returned map is logged and sent to createOrder.
		Map<String, Object> srmsInputParams = transformObject.InternationalTransfer(requestParameters, request);

		try {
			LOG.debug("International bank Account Create Order Request :" + srmsInputParams.toString());
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("International bank Account Create Order Response :" + response);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create international fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * Service call to create a pending transaction with a single authoriser
	 *
	 */
	@Override
	public InternationalFundTransferDTO createPendingTransaction(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		SRMSInternationalDTO internationalBankDTOInput = new SRMSInternationalDTO().convert(input);
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(internationalBankDTOInput).toString(), String.class,
					Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
		// This entry is added after serialisation and before the transform, so the transform
		// receives it with the converted fields. The value is the string "1", not a number. Apart
		// from this entry, the flow is the same as createTransactionWithoutApproval and ends in
		// the same createOrder call.
		requestParameters.put("numberOfAuthorisers", "1");
		Map<String, Object> srmsInputParams = transformObject.InternationalTransfer(requestParameters, request);

		try {
			LOG.debug("International bank Account Pending Create Order Request :" + srmsInputParams.toString());
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("International bank Account Pending Create Order Response :" + response);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create international fund transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * Approval actions are not carried out here: approveCancellation, approveDeletion and
	 * approveTransaction each log an error and return null without contacting any backend.
	 */
	@Override
	public InternationalFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InternationalFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InternationalFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	/**
	 * Service call to cancel a transaction
	 *
	 */
	@Override
	public InternationalFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		try {
			// Only the reference id and the request are passed on. The one part specific to
			// international transfers is the DTO type used to parse the reply.
			String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to cancel a transaction without approval
	 *
	 */
	@Override
	public InternationalFundTransferDTO cancelTransactionWithoutApproval(String transactionId,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to delete a transaction
	 *
	 */
	@Override
	public InternationalFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {

		try {
			// The reference id, transaction type and frequency type are all forwarded, so the
			// shared delegate can tell which transaction and which schedule to delete.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType,
					frequencyType, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to delete a transaction without approval
	 *
	 */
	@Override
	public InternationalFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId,
					frequencyType, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to edit a transaction
	 *
	 */
	@Override
	public InternationalFundTransferDTO editTransactionWithApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;

		try {
			// Edits skip both the SRMSInternationalDTO conversion and the transform, so the
			// backend DTO's own getters form the map given to the shared delegate.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit own account fund transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * Service call to edit a transaction without approval
	 *
	 */
	@Override
	public InternationalFundTransferDTO editTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Returns null rather than an empty list, so any caller that iterates over the result must
	 * guard against null first.
	 */
	@Override
	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	/**
	 * Service call to fetch the transaction by its reference id
	 *
	 */
	@Override
	public InternationalFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			// The fetch goes through the shared delegate with the reference id, and the JSON reply
			// is mapped onto the international DTO type.
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch own account fund transfer by Id: ", e);
			return null;
		}
	}

	/**
	 * As with the approve methods, rejectCancellation, rejectDeletion and rejectTransaction only
	 * log and return null.
	 */
	@Override
	public InternationalFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	@Override
	public InternationalFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	@Override
	public InternationalFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request,
			String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	/**
	 * The withdraw operations follow the same pattern: an error log entry and a null result, with
	 * no backend call.
	 */
	@Override
	public InternationalFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	@Override
	public InternationalFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	@Override
	public InternationalFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request,
			String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;

	}

	/**
	 * The list passed in is not returned; callers get null and the logged error instead.
	 */
	@Override
	public List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> transactions, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}
}
