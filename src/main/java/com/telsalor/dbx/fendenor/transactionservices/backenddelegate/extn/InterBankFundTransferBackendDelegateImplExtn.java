/*
 * Overrides the product's interbank fund transfer backend delegate so that each transfer operation
 * is handed to static methods of TransactionBackendDelegateimpl instead of the inherited logic.
 * Operations that receive an InterBankFundTransferBackendDTO first flatten it into a
 * String-to-Object map through a JSON round trip. Operations that receive ids pass them through
 * unchanged. The JSON string that comes back is parsed into an InterBankFundTransferDTO. Failures
 * in conversion or in the delegated call are logged and turned into a null result rather than
 * thrown, so callers must treat null as failure. The two list-returning operations are passed
 * through without parsing or error handling.
 */
package com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.impl.InterBankFundTransferBackendDelegateImpl;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class InterBankFundTransferBackendDelegateImplExtn extends InterBankFundTransferBackendDelegateImpl {

    /**
     * Shared by every method for error logging; the exception is passed as the last argument so
     * its stack trace is written along with the message.
     */
    private static final Logger LOG = LogManager.getLogger(InterBankFundTransferBackendDelegateImplExtn.class);

    ApplicationBusinessDelegate applicationBusinessDelegate = 
            DBPAPIAbstractFactoryImpl.getBusinessDelegate(ApplicationBusinessDelegate.class);

    /**
     * Validates a transfer without persisting anything itself: the DTO becomes a request map, the
     * delegated validation returns JSON, and that JSON is mapped back onto a transfer DTO, so the
     * returned object carries whatever fields the response holds.
     */
    @Override
    public InterBankFundTransferDTO validateTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
        Map<String, Object> requestParameters;
        // new JSONObject(input) reads the DTO's public getters, so a DTO whose getAmount() returns
        // "100" and getTransactionId() returns "T1" becomes {"amount":"100","transactionId":"T1"}
        // and then a two-entry map. Getters that return null add no key.
        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            // Returning here means the backend is never called when the input cannot be converted.
            // Only IOException is caught at this step; an unchecked JSONException from the
            // conversion would reach the caller.
            return null;
        }

        try {
            String response = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to validate interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Follows the same convert, call, and parse sequence as validation, but asks the delegated
     * code to create the transfer directly rather than routing it for approval first.
     */
    @Override
    public InterBankFundTransferDTO createTransactionWithoutApproval(InterBankFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters;
        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters,
                    request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create interbank fund transfer without approval: ", e);
            return null;
        }
    }

    /**
     * Edits an existing transfer with no approval step; the identifying fields must already be
     * present on the DTO, because they reach the backend only through the converted map.
     */
    @Override
    public InterBankFundTransferDTO editTransactionWithoutApproval(InterBankFundTransferBackendDTO input,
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
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Takes plain strings, so no map conversion is needed; only the transaction id, frequency type
     * and request are forwarded to the delegated delete.
     */
    @Override
    public InterBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
            String frequencyType, DataControllerRequest request) {
        try {
            String response =
                    TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to delete interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Cancels by transaction id alone; the response JSON is parsed the same way as for the other
     * single-transfer operations.
     */
    @Override
    public InterBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Creates the transfer in a pending state, the entry point for the approval flow whose
     * approve, reject and withdraw steps follow below and refer back to it by reference id.
     */
    @Override
    public InterBankFundTransferDTO createPendingTransaction(InterBankFundTransferBackendDTO input,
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
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create pending interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Approves a pending transfer identified by its reference id; the frequency is forwarded so
     * the delegated code receives it together with the request context.
     */
    @Override
    public InterBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request,String frequency) {
        try {
            String response = TransactionBackendDelegateimpl.approveTransaction(referenceId, request,frequency);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to approve interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Rejects a pending transfer; the reference id, request and frequency are forwarded, in that
     * order, to the delegated reject.
     */
    @Override
    public InterBankFundTransferDTO rejectTransaction(String referenceId, String transactionType,DataControllerRequest request,String frequency) {
        try {
        	String response = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request,frequency);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to reject interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Withdraws a pending request using the same argument order as reject: reference id, request,
     * then frequency.
     */
    @Override
    public InterBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType,DataControllerRequest request,String frequency) {
        try {
        	String response = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to withdraw interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Reads a single transfer back by reference id and maps the JSON response onto the transfer
     * DTO, returning null if the lookup or the parse fails.
     */
    @Override
    public InterBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to fetch interbank fund transfer by Id: ", e);
            return null;
        }
    }

    /**
     * Returns the delegated list as is; there is no try block here, so any runtime exception from
     * the delegated call reaches the caller instead of becoming null.
     */
    @Override
    public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> interBankTransIds,
            DataControllerRequest dcr) {
        return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(interBankTransIds, dcr);
    }

    /**
     * Submits an edit that needs approval; like the other DTO-based operations, it returns null
     * before calling the backend if the input cannot be turned into a map.
     */
    @Override
    public InterBankFundTransferDTO editTransactionWithApproval(InterBankFundTransferBackendDTO input,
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
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit inter bank transfer with approval: ", e);
            return null;
        }
    }

    /**
     * Starts a cancellation that needs approval; the approveCancellation, rejectCancellation and
     * withdrawCancellation methods below then act on the same reference id.
     */
    @Override
    public InterBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Approves a cancellation request that was raised by cancelTransactionWithApproval for this
     * reference id.
     */
    @Override
    public InterBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.approveCancellation(referenceId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Rejects a pending cancellation request; success and failure are reported only through a
     * parsed DTO or null.
     */
    @Override
    public InterBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.rejectCancellation(referenceId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Withdraws a pending cancellation request, using the same single-id call shape as the other
     * cancellation steps.
     */
    @Override
    public InterBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.withdrawCancellation(referenceId, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Starts a deletion that needs approval; unlike the delete without approval, it forwards
     * transaction type and frequency type together with the reference id.
     */
    @Override
    public InterBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
            String frequencyType, DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType, frequencyType, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Approves a pending deletion, passing the same four arguments, in the same order, that were
     * used to raise it.
     */
    @Override
    public InterBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.approveDeletion(referenceId, transactionType, frequencyType, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Rejects a pending deletion; only the reference id, frequency type and request are forwarded.
     */
    @Override
    public InterBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType,DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.rejectDeletion(referenceId, frequencyType, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Withdraws a pending deletion request with the same three arguments as rejectDeletion.
     */
    @Override
    public InterBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType,DataControllerRequest request) {
        try {
        	String response = TransactionBackendDelegateimpl.withdrawDeletion(referenceId, frequencyType, request);
            return JSONUtils.parse(response, InterBankFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel interbank fund transfer: ", e);
            return null;
        }
    }

    /**
     * Delegates to getBeneBankAddressForTransactions and returns its list directly, with no
     * parsing and no local exception handling.
     */
    @Override
    public List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> transactions, DataControllerRequest request) {
        return TransactionBackendDelegateimpl.getBeneBankAddressForTransactions(transactions, request);
    }

}
