/*
 * Sends each intrabank fund transfer operation to the matching static method of
 * TransactionBackendDelegateimpl in place of the inherited implementation, then turns the String
 * it returns into an IntraBankFundTransferDTO. Operations that receive an
 * IntraBankFundTransferBackendDTO first serialise it through a JSONObject into a String-keyed map,
 * so the backend sees the DTO's bean properties as map entries. Operations keyed by reference or
 * transaction id pass their strings straight through. Each override except
 * fetchBackendTransactionsForApproval catches JSONException and IOException, logs them and returns
 * null, so callers must read null as failure.
 */
package com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.impl.IntraBankFundTransferBackendDelegateImpl;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass whose overrides replace the parent's backend calls; any parent method not overridden
 * here keeps its inherited behaviour.
 */
public class IntraBankFundTransferBackendDelegateImplExtn extends IntraBankFundTransferBackendDelegateImpl {

	private static final Logger LOG = LogManager.getLogger(IntraBankFundTransferBackendDelegateImplExtn.class);

	ApplicationBusinessDelegate applicationBusinessDelegate = DBPAPIAbstractFactoryImpl.getBusinessDelegate(ApplicationBusinessDelegate.class);

	/**
	 * Converts the DTO to a map, hands it to TransactionBackendDelegateimpl.validateTransaction
	 * and parses the JSON reply; a null return means either the conversion or the backend step
	 * failed.
	 */
	@Override
	public IntraBankFundTransferDTO validateTransaction(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			// new JSONObject(input) reads the DTO's public getters, so a getter getAmount becomes
			// key amount; the JSON text is then re-read as a Map. Only IOException is caught here,
			// so a JSONException thrown while building the JSONObject leaves the method instead of
			// yielding null.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			// Returning here means the backend is never called when the input cannot be turned
			// into a map.
			return null;
		}
		try {
			// The backend returns raw JSON text; JSONUtils.parse maps it onto
			// IntraBankFundTransferDTO, and a parse failure lands in the catch below.
			String response = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Same convert, call and parse sequence as validateTransaction, aimed at the backend's create
	 * operation for transfers that need no approval.
	 */
	@Override
	public IntraBankFundTransferDTO createTransactionWithoutApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create intrabank fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * Same sequence again; the edited values travel inside the converted map rather than as
	 * separate arguments.
	 */
	@Override
	public IntraBankFundTransferDTO editTransactionWithoutApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Takes identifiers rather than a DTO, so there is no map conversion and only one failure
	 * path, the backend call or the reply parse.
	 */
	@Override
	public IntraBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// The backend takes transactionId, frequencyType and request in that order.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType,
					request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Only the transaction id and request reach the backend; any reply that does not parse as the
	 * DTO gives null.
	 */
	@Override
	public IntraBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Creates through the backend's pending path, using the same map conversion as the create and
	 * edit methods.
	 */
	@Override
	public IntraBankFundTransferDTO createPendingTransaction(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.createPendingTransaction(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create pending intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * The frequency argument moves from last position here to after the request in the backend
	 * call, matching the backend method's order.
	 */
	@Override
	public IntraBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		try {
			String response = TransactionBackendDelegateimpl.approveTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to approve intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Reject, withdraw and approve all forward referenceId, request and frequency and parse the
	 * reply the same way.
	 */
	@Override
	public IntraBankFundTransferDTO rejectTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequency) {
		try {
			String response = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to reject intrabank fund transfer: ", e);
			return null;
		}
	}

	@Override
	public IntraBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequency) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to withdraw intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * A reply that is not JSON for a single transfer makes parse throw, and the method then
	 * returns null rather than an empty DTO.
	 */
	@Override
	public IntraBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch intrabank fund transfer by Id: ", e);
			return null;
		}
	}

	/**
	 * Direct pass-through with no try/catch: the backend already returns ApprovalRequestDTO
	 * objects, so nothing is parsed, and anything it throws reaches the caller instead of becoming
	 * null.
	 */
	@Override
	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> intraBankTransIds,
			DataControllerRequest dcr) {
		return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(intraBankTransIds, dcr);
	}

	/**
	 * Approval-path edit; the DTO is converted to a map exactly as in
	 * editTransactionWithoutApproval before it reaches the backend.
	 */
	@Override
	public IntraBankFundTransferDTO editTransactionWithApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit intra bank transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * Starts a cancellation through the approval flow; the approve, reject and withdraw
	 * cancellation methods below take the same referenceId and request.
	 */
	@Override
	public IntraBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Each cancellation step is a single backend call keyed by referenceId, with the reply parsed
	 * into the DTO or null on failure.
	 */
	@Override
	public IntraBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.approveCancellation(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Same pattern as approveCancellation, calling the backend's reject operation.
	 */
	@Override
	public IntraBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.rejectCancellation(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Same pattern, calling the backend's withdraw operation for a cancellation.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawCancellation(referenceId, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Starts a deletion through the approval flow, keyed by referenceId.
	 */
	@Override
	public IntraBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// This backend call receives transactionType and frequencyType together, in that
			// order, before the request.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType,
					frequencyType, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Approving a deletion forwards the same four values as deleteTransactionWithApproval, in the
	 * same order.
	 */
	@Override
	public IntraBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.approveDeletion(referenceId, transactionType, frequencyType,
					request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Rejecting a deletion takes only referenceId, frequencyType and request, and forwards them in
	 * that order.
	 */
	@Override
	public IntraBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.rejectDeletion(referenceId, frequencyType, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Withdrawing a deletion mirrors rejectDeletion in arguments and failure handling, returning
	 * null when the call or the parse throws.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawDeletion(referenceId, frequencyType, request);
			return JSONUtils.parse(response, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}

}
