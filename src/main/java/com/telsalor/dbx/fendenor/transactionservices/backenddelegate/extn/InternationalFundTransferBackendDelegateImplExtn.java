/*
 * Maps international fund transfer operations onto static calls on TransactionBackendDelegateimpl,
 * inside a subclass of InternationalFundTransferBackendDelegateImpl. Methods that take an
 * InternationalFundTransferBackendDTO first turn it into a String-to-Object map (DTO to org.json
 * object to JSON text to map) and pass that map with the request to the matching delegate call.
 * Methods that take ids or frequency strings pass them straight through. Each method returning
 * InternationalFundTransferDTO parses the delegate's JSON string reply into that type, and logs
 * and returns null when conversion or parsing throws. The two list-returning methods hand back the
 * delegate's list unchanged, and calls share only the static logger and a per-instance business
 * delegate.
 */
package com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.impl.InternationalFundTransferBackendDelegateImpl;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalFundTransferBackendDelegateImplExtn extends InternationalFundTransferBackendDelegateImpl {

    private static final Logger LOG = LogManager.getLogger(InternationalFundTransferBackendDelegateImplExtn.class);
    /**
     * An instance field initializer, so the factory lookup runs once for every object of this
     * class that is constructed, not once per class.
     */
    ApplicationBusinessDelegate applicationBusinessDelegate = DBPAPIAbstractFactoryImpl
            .getBusinessDelegate(ApplicationBusinessDelegate.class);

    /**
     * Returns null in two distinct cases, when the input cannot be converted to a map or when the
     * reply cannot be parsed, so callers must null-check and only the log records which step
     * failed.
     */
    public InternationalFundTransferDTO validateTransaction(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters = null;
        try {
            // new JSONObject(input) reads the DTO's public bean getters, so a getter getX becomes
            // key x, and getters that return null leave their key out of the map entirely.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            // Returning here means the delegate is never called with a null parameter map.
            return null;
        }
        try {
            // The delegate answers with JSON text rather than a typed object, which is why each
            // method needs the parse step that follows.
            String response = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
            // Fields in the reply are mapped onto InternationalFundTransferDTO, so the DTO
            // returned is a new object rather than the input updated in place.
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to validate international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Same two-stage flow as validateTransaction: the DTO is flattened to a map, sent to the
     * delegate's create call, and the JSON reply is parsed back, with null on failure at either
     * stage.
     */
    public InternationalFundTransferDTO createTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters = null;

        try {
            // Only IOException is caught around this conversion; the map keys come from the DTO's
            // getter names exactly as in the other converting methods.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters,
                    request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create international fund transfer without approval: ", e);
            return null;
        }
    }

    /**
     * Follows the same convert, call, parse sequence, targeting the delegate's edit call for
     * transfers that skip approval.
     */
    public InternationalFundTransferDTO editTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters = null;

        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters,
                    request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Takes an id rather than a DTO, so no map conversion happens and null can come only from
     * parsing the reply.
     */
    public InternationalFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
            String frequencyType, DataControllerRequest request) {
        try {
            // The delegate receives transactionId, then frequencyType, then the request, so the
            // request moves from last in this signature to last in the call after the two strings.
            String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId,
                    frequencyType, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to delete international fund transfer: ", e);
            return null;
        }
    }

    /**
     * With no map conversion, the only failure that yields null is a JSONException or IOException
     * while parsing the cancellation reply.
     */
    public InternationalFundTransferDTO cancelTransactionWithoutApproval(String transactionId,
            DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Uses the converting flow for a transfer that is stored as pending, so the DTO fields reach
     * the delegate as map entries keyed by property name.
     */
    public InternationalFundTransferDTO createPendingTransaction(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters = null;
        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.createPendingTransaction(requestParameters, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create pending international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Arguments go to the delegate in this method's own order, referenceId, request, then
     * frequency, with the reply parsed as for the other id-based calls.
     */
    public InternationalFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request,
            String frequency) {
        try {
            String response = TransactionBackendDelegateimpl.approveTransaction(referenceId, request, frequency);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to approve international fund transfer: ", e);
            return null;
        }
    }

    /**
     * The delegate is called with referenceId, request and frequency in that order, and the reply
     * is parsed into the DTO or null on failure.
     */
    public InternationalFundTransferDTO rejectTransaction(String referenceId, String transactionType,
            DataControllerRequest request, String frequency) {
        try {
            String response = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request, frequency);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to reject international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Mirrors rejectTransaction in shape: referenceId, request and frequency are forwarded and the
     * parsed reply is returned.
     */
    public InternationalFundTransferDTO withdrawTransaction(String referenceId, String transactionType,
            DataControllerRequest request, String frequency) {
        try {
            String response = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to withdraw international fund transfer: ", e);
            return null;
        }
    }

    /**
     * A lookup by referenceId; a reply that fails to parse gives null, so null here does not by
     * itself show whether the transfer exists.
     */
    public InternationalFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to fetch international fund transfer by Id: ", e);
            return null;
        }
    }

    /**
     * No try block and no JSON round trip, so any exception from the delegate reaches the caller,
     * and the returned list is whatever the delegate produced.
     */
    public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> internationalTransIds,
            DataControllerRequest dcr) {
        return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(internationalTransIds, dcr);
    }

    /**
     * Converting flow for edits that go through approval; conversion or parse failures are logged
     * and produce null, as in the other DTO-taking methods.
     */
    public InternationalFundTransferDTO editTransactionWithApproval(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        Map<String, Object> requestParameters = null;
        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit international transfer with approval: ", e);
            return null;
        }
    }

    /**
     * Starts an approval-based cancellation by referenceId; the reply is parsed into the DTO, with
     * null when parsing throws.
     */
    public InternationalFundTransferDTO cancelTransactionWithApproval(String referenceId,
            DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Forwards referenceId and request to the delegate's approve-cancellation call and parses the
     * JSON reply the same way.
     */
    public InternationalFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.approveCancellation(referenceId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Forwards referenceId and request to the delegate's reject-cancellation call; a reply that
     * cannot be parsed gives null after logging.
     */
    public InternationalFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.rejectCancellation(referenceId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Forwards referenceId and request to the delegate's withdraw-cancellation call and returns
     * the parsed reply or null.
     */
    public InternationalFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.withdrawCancellation(referenceId, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Forwards referenceId, transactionType and frequencyType in that order, followed by the
     * request, to the delegate's approval-based delete call.
     */
    public InternationalFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
            String frequencyType, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType,
                    frequencyType, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Passes the same four arguments, in the same order, as deleteTransactionWithApproval, this
     * time to the delegate's approve-deletion call.
     */
    public InternationalFundTransferDTO approveDeletion(String referenceId, String transactionType,
            String frequencyType, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.approveDeletion(referenceId, transactionType,
                    frequencyType, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Only referenceId and frequencyType are taken and forwarded, with the request last, and the
     * reply is parsed or null on failure.
     */
    public InternationalFundTransferDTO rejectDeletion(String referenceId, String frequencyType,
            DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.rejectDeletion(referenceId, frequencyType, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Forwards referenceId, frequencyType and request to the delegate's withdraw-deletion call and
     * parses the reply into the DTO.
     */
    public InternationalFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
        try {
            String response = TransactionBackendDelegateimpl.withdrawDeletion(referenceId, frequencyType, request);
            return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel international fund transfer: ", e);
            return null;
        }
    }

    /**
     * Calls the delegate method named getBeneBankAddressForTransactions and returns its list
     * directly; no exception is caught, so any failure reaches the caller.
     */
    public List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> transactions,
            DataControllerRequest request) {
        return TransactionBackendDelegateimpl.getBeneBankAddressForTransactions(transactions, request);
    }
}
