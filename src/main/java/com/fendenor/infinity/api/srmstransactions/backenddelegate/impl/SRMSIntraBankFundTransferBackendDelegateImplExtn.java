/*
 * Sends same-bank fund transfer operations to a backend and turns each JSON string reply into an
 * IntraBankFundTransferDTO. A DTO argument is first rebuilt as a string-keyed map by writing it to
 * JSON and reading it back. Validation forwards that map unchanged to SRMSTransactionsHelper. The
 * two create paths convert to SRMSIntraBankDTO and pass through
 * TransformSRMSRequest.IntraBankTransfer before createOrder. Cancel, delete, edit and fetch use
 * static methods of TransactionBackendDelegateimpl, and the approval-side operations return null
 * after an error log. There is no shared state apart from the logger, and each caught exception
 * ends in null, so callers must check the result.
 */
package com.fendenor.infinity.api.srmstransactions.backenddelegate.impl;

import com.dbp.core.util.JSONUtils;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.IntraBankFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;
import com.fendenor.infinity.api.srmstransactions.config.SRMSTransactionsHelper;
import com.fendenor.infinity.api.srmstransactions.config.TransformSRMSRequest;
import com.fendenor.infinity.api.srmstransactions.constants.SRMSTransactionsConstants;
import com.fendenor.infinity.api.srmstransactions.dto.SRMSIntraBankDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SRMSIntraBankFundTransferBackendDelegateImplExtn
		implements SRMSTransactionsConstants, IntraBankFundTransferBackendDelegate {

	private static final Logger LOG = LogManager.getLogger(SRMSIntraBankFundTransferBackendDelegateImplExtn.class);

	/**
	 * Service call to validate the transaction
	 *
	 */
	@Override
	public IntraBankFundTransferDTO validateTransaction(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {

		// The map comes from org.json reading the DTO's getters. For example, a
		// getFromAccountNumber getter becomes the key "fromAccountNumber", so the keys follow the
		// backend DTO's getter names.
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			// Returning null at this point prevents the helper from ever receiving a partial or
			// missing map.
			return null;
		}
		try {
			LOG.debug("SRMS - Same Bank Transfer validate Request Payload :" + requestParameters.toString());
			// Unlike creation, validation applies no SRMSIntraBankDTO conversion and no transform;
			// the raw map goes to the helper.
			String response = SRMSTransactionsHelper.validateTransaction(requestParameters, request);
			LOG.debug("SRMS - Same Bank Transfer validate Response :" + response);
			// If the reply cannot be parsed into IntraBankFundTransferDTO, the catch turns the
			// failure into a null result.
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Service call to create a transaction without approval
	 *
	 */
	@Override
	public IntraBankFundTransferDTO createTransactionWithoutApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		// Converting first means the map is keyed by SRMSIntraBankDTO's getters, and those keys
		// are what IntraBankTransfer receives.
		SRMSIntraBankDTO intraBankDTOInput = new SRMSIntraBankDTO().convert(input);
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(intraBankDTOInput).toString(), String.class,
					Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
		// IntraBankTransfer returns a separate parameter map. That result, not requestParameters,
		// is what gets logged and sent to createOrder.
		Map<String, Object> srmsInputParams = transformObject.IntraBankTransfer(requestParameters, request);

		try {
			LOG.debug("Intra bank Account Create Order Request :" + srmsInputParams.toString());
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("Intra bank Account Create Order Response :" + response);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create intrabank fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * Service call to create a pending transaction with a single authoriser
	 *
	 */
	@Override
	public IntraBankFundTransferDTO createPendingTransaction(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		SRMSIntraBankDTO intraBankDTOInput = new SRMSIntraBankDTO().convert(input);
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(intraBankDTOInput).toString(), String.class,
					Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
		// The single-authoriser marker is added as the string "1" before the transform runs, so
		// the transform sees it together with the converted fields. Apart from this, the request
		// matches the one built in createTransactionWithoutApproval.
		requestParameters.put("numberOfAuthorisers", "1");
		Map<String, Object> srmsInputParams = transformObject.IntraBankTransfer(requestParameters, request);

		try {
			LOG.debug("Intra bank Account Pending Create Order Request :" + srmsInputParams.toString());
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("Intra bank Account Pending Create Order Response :" + response);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create intrabank fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * None of the approve operations reach a backend; each one logs an error and returns null.
	 */
	@Override
	public IntraBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	/**
	 * Service call to cancel a transaction
	 *
	 */
	@Override
	public IntraBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		try {
			// Cancellation sends only the reference id through the shared delegate; the intra-bank
			// DTO type is applied only when parsing the reply.
			String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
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
	public IntraBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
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
	public IntraBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {

		try {
			// The reference id, transaction type and frequency type are passed together, so the
			// shared delegate receives everything it needs to pick the schedule to delete.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType, frequencyType, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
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
	public IntraBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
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
	public IntraBankFundTransferDTO editTransactionWithApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;

		try {
			// Edits go straight from the backend DTO's map to the shared delegate, with no
			// conversion or transform step.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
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
	public IntraBankFundTransferDTO editTransactionWithoutApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;

		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e1) {
			LOG.error("Error occured while fetching the input params: ", e1);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit own account fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Callers get null rather than an empty list, so code that iterates over the result must check
	 * for null first.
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
	public IntraBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			// The lookup goes through the shared delegate by reference id, and the reply is parsed
			// as IntraBankFundTransferDTO.
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch own account fund transfer by Id: ", e);
			return null;
		}
	}

	/**
	 * The reject operations mirror the approve ones: they log an error and return null.
	 */
	@Override
	public IntraBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	/**
	 * The withdraw operations likewise log an error and return null without making any backend
	 * call.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public IntraBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}
}
