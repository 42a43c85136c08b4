/*
 * Routes inter-bank fund transfer operations to an SRMS backend and turns each backend reply into
 * an InterBankFundTransferDTO. Each method flattens its input DTO into a Map by serialising it
 * with org.json and reading it back with JSONUtils, passes the map to a helper that returns a JSON
 * string, and parses that string into the result. Create paths first convert the input to
 * SRMSInterBankDTO and reshape it through the TransformSRMSRequest singleton before
 * SRMSTransactionsHelper.createOrder. Validation goes straight to SRMSTransactionsHelper. Cancel,
 * delete, edit and fetch go to TransactionBackendDelegateimpl, while the approve, reject and
 * withdraw operations only log and return null. No state is kept beyond the static logger, and
 * caught JSONException or IOException failures come back as null instead of being thrown.
 */
package com.fendenor.infinity.api.srmstransactions.backenddelegate.impl;

import com.dbp.core.util.JSONUtils;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InterBankFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferDTO;
import com.fendenor.infinity.api.srmstransactions.config.SRMSTransactionsHelper;
import com.fendenor.infinity.api.srmstransactions.config.TransformSRMSRequest;
import com.fendenor.infinity.api.srmstransactions.constants.SRMSTransactionsConstants;
import com.fendenor.infinity.api.srmstransactions.dto.SRMSInterBankDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it implements SRMSTransactionsConstants, that interface's constants can be used here
 * without qualification.
 */
public class SRMSInterBankFundTransferBackendDelegateImplExtn
		implements InterBankFundTransferBackendDelegate, SRMSTransactionsConstants {
	private static final Logger LOG = LogManager.getLogger(SRMSInterBankFundTransferBackendDelegateImplExtn.class);
	@Override
	public InterBankFundTransferDTO validateTransaction(InterBankFundTransferBackendDTO input,

			DataControllerRequest request) {
		// Stays null until parsing succeeds, and the early return below keeps a null map from
		// reaching the helper.
		Map<String, Object> requestParameters = null;
		try {
			// JSONObject builds its keys from the DTO's getters, and JSONUtils turns the JSON text
			// back into a plain String-to-Object map. That is the parameter shape the helper
			// methods take.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			LOG.debug("SRMS - Inter Bank Account Transfer validate Request Payload :"+requestParameters.toString());
			// Validation takes the untransformed map of the backend DTO, unlike the create
			// methods, which convert and transform first.
			String response = SRMSTransactionsHelper.validateTransaction(requestParameters, request);
			LOG.debug("SRMS - Inter Bank Account Transfer validate Response :"+response);
			// A parse failure of the reply is caught below, so the caller gets null instead of an
			// exception.
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate interbank fund transfer: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO createTransactionWithoutApproval(InterBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		// Converting first means the map keys come from SRMSInterBankDTO's getters instead of
		// InterBankFundTransferBackendDTO's. The transform step below works on that converted map.
		SRMSInterBankDTO interBankDTOInput = new SRMSInterBankDTO().convert(input);
		Map<String, Object> requestParameters = null;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(interBankDTOInput).toString(), String.class,
					Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
		// The singleton reshapes the flat map into the order parameters passed to createOrder, and
		// it can also read from the current request.
		Map<String, Object> srmsInputParams = transformObject.InterBankTransfer(requestParameters, request);

		try {
			LOG.debug("Inter bank Account Create Order Request :"+srmsInputParams.toString());
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("Inter bank Account Create Order Response :"+response);
			// Passes the backend reply straight through as the DTO. Any status or error fields in
			// the reply are not checked here.
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create interbank fund transfer without approval: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		// Null here means the operation is unsupported, and callers must treat it as no result.
		// The other approval-style stubs below follow the same pattern.
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request,
			String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		try {
			// Cancellation is handled by the shared transaction delegate, and its string reply is
			// parsed like the SRMS replies.
			String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO createPendingTransaction(InterBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		// Same conversion as createTransactionWithoutApproval. The two flows differ only in the
		// extra entry added before the transform.
		SRMSInterBankDTO interBankDTOInput = new SRMSInterBankDTO().convert(input);
	    Map<String, Object> requestParameters = null;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(interBankDTOInput).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		TransformSRMSRequest transformObject= TransformSRMSRequest.getInstance();
        // Adds numberOfAuthorisers as the string "1", not a number. It has to be added before
        // InterBankTransfer runs, or the transform would never see it.
        requestParameters.put("numberOfAuthorisers" , "1");
        Map<String, Object> srmsInputParams = transformObject.InterBankTransfer(requestParameters, request);

		try {
			LOG.debug("Inter bank Account pending Create Order Request :"+srmsInputParams.toString());
			// Uses the same createOrder call as the non-approval path, so only the
			// numberOfAuthorisers entry sets a pending order apart.
			String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
			LOG.debug("Inter bank Account pending Create Order Response :"+response);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create pending interbank fund transfer with approval: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// All four of this method's arguments are passed on as given.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType,
					frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel own account fund transfer: ", e);
		}
		return null;
	}
	@Override
	public InterBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// transactionType is accepted but not passed on, unlike deleteTransactionWithApproval.
			// Only the id, frequencyType and request reach the delegate.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId,
					frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete own account fund transfer: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO editTransactionWithApproval(InterBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters = null;
		try {
			// Edits map the backend DTO directly, with no SRMSInterBankDTO conversion or
			// transform. Keys therefore follow InterBankFundTransferBackendDTO's getters.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit own account fund transfer with approval: ", e);
		}
		return null;

	}

	@Override
	public InterBankFundTransferDTO editTransactionWithoutApproval(InterBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters = null;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			// Same map as the with-approval edit, sent to the delegate's non-approval edit
			// operation.
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit own account fund transfer: ", e);
		}
		return null;
	}

	@Override
	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> referenceIds,
			DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		// Returns null, not an empty list, so callers iterating the result need a null check.
		return null;
	}

	@Override
	public InterBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			// Looks up the transaction through the shared delegate by referenceId and parses the
			// reply the same way as the other delegate calls.
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch own account fund transfer by Id: ", e);
		}
		return null;
	}

	@Override
	public InterBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		// Rejection of a cancellation is unsupported in this backend and yields null, like the
		// other approval stubs.
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO rejectTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
		// Withdrawal of a deletion is also unsupported here, so frequencyType is ignored and null
		// comes back.
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public InterBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequencyType) {
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

	@Override
	public List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> approvalRequests,
			DataControllerRequest request) {
		// approvalRequests is not read, and null is returned instead of the list that came in.
		LOG.error("Approval Flow is not enabled in SRMS");
		return null;
	}

}
