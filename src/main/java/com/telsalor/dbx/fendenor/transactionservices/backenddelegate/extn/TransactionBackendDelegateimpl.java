/*
 * Every public method ends in invoke. The validate, create and edit calls forward the caller's map
 * unchanged. The approval, cancel, delete and fetch calls build a small map with paymentOrder: an
 * id plus an optional transaction type and frequency type. invoke sends an empty header map, and
 * no method reads the DataControllerRequest it receives. The two list methods parse JSON answers:
 * one turns pending orders into ApprovalRequestDTOs, and the other adds a bank address to each by
 * fetching its order in turn.
 */
package com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn;

import com.dbp.core.util.JSONUtils;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.infinity.api.commons.exception.ApplicationException;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.telsalor.dbx.fendenor.transactionservices.config.TransactionServicesAPIServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the transfer actions of the extension backend delegates on the Transact payment-order service and
 * returns the service's answer (or null when the service cannot be reached) for the delegate to parse.
 */
public class TransactionBackendDelegateimpl {

    private static final Logger LOG = LogManager.getLogger(TransactionBackendDelegateimpl.class);

    /**
     * The caller's map goes out as it is. Its keys must be the ones the validate operation
     * expects, because nothing here adds or renames any.
     */
    public static String validateTransaction(Map<String, Object> requestParameters, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_VALIDATE, requestParameters);
    }

    public static String createTransactionWithoutApproval(Map<String, Object> requestParameters,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_CREATE, requestParameters);
    }

    /**
     * Forwards the map in the same way as the create call, but to the create-pending operation.
     */
    public static String createPendingTransaction(Map<String, Object> requestParameters,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_CREATEPENDING, requestParameters);
    }

    public static String editTransactionWithoutApproval(Map<String, Object> requestParameters,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_EDIT, requestParameters);
    }

    public static String editTransactionWithApproval(Map<String, Object> requestParameters,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_EDITWITHAPPROVAL, requestParameters);
    }

    /**
     * Sends paymentOrderId and, when it is not null, frequencyType. No transaction type goes with
     * this delete.
     */
    public static String deleteTransactionWithoutApproval(String transactionId, String frequencyType,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_DELETE, paymentOrder(transactionId, null, frequencyType));
    }

    /**
     * The id here is a reference id. Unlike the delete without approval, this call also sends
     * transactionType when it is not null.
     */
    public static String deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_DELETEWITHAPPROVAL,
                paymentOrder(referenceId, transactionType, frequencyType));
    }

    /**
     * Only paymentOrderId is sent. A null id is still put into the map, as a null value.
     */
    public static String cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_CANCEL, paymentOrder(transactionId, null, null));
    }

    public static String cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_CANCELWITHAPPROVAL, paymentOrder(referenceId, null, null));
    }

    /**
     * The frequency argument is sent under the key frequencyType and is left out when null. The
     * same holds for reject and withdraw.
     */
    public static String approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_APPROVE, paymentOrder(referenceId, null, frequency));
    }

    public static String rejectTransaction(String referenceId, DataControllerRequest request, String frequency) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_REJECT, paymentOrder(referenceId, null, frequency));
    }

    public static String withdrawTransaction(String referenceId, DataControllerRequest request, String frequency) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_WITHDRAW, paymentOrder(referenceId, null, frequency));
    }

    /**
     * The approval, rejection and withdrawal of a cancellation each send only the reference id.
     */
    public static String approveCancellation(String referenceId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_APPROVECANCELLATION, paymentOrder(referenceId, null, null));
    }

    public static String rejectCancellation(String referenceId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_REJECTCANCELLATION, paymentOrder(referenceId, null, null));
    }

    public static String withdrawCancellation(String referenceId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_WITHDRAWCANCELLATION,
                paymentOrder(referenceId, null, null));
    }

    /**
     * Of the three deletion decisions, only this one also sends transactionType.
     */
    public static String approveDeletion(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_APPROVEDELETION,
                paymentOrder(referenceId, transactionType, frequencyType));
    }

    public static String rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_REJECTDELETION,
                paymentOrder(referenceId, null, frequencyType));
    }

    public static String withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_WITHDRAWDELETION,
                paymentOrder(referenceId, null, frequencyType));
    }

    /**
     * Returns the raw answer text. getBeneBankAddressForTransactions parses it once for each
     * transaction.
     */
    public static String fetchTransactionById(String referenceId, DataControllerRequest request) {
        return invoke(TransactionServicesAPIServices.PAYMENTORDERS_GETDETAILS, paymentOrder(referenceId, null, null));
    }

    /**
     * The pending payment orders of the given ids, as the approvals list shows them.
     */
    public static List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds,
            DataControllerRequest request) {
        List<ApprovalRequestDTO> transactions = new ArrayList<>();
        Map<String, Object> inputMap = new HashMap<>();
        // The ids are joined with commas in the set's iteration order, so {A1, B2} becomes "A1,B2"
        // or "B2,A1". An empty set sends an empty string.
        inputMap.put("paymentOrderIds", String.join(",", transactionIds));
        JSONObject response = Utilities
                .convertStringToJSON(invoke(TransactionServicesAPIServices.PAYMENTORDERS_GETPENDING, inputMap));
        // A null answer from a failed call, or an answer without a paymentOrders array, both lead
        // to the early return below.
        JSONArray paymentOrders = response != null ? response.optJSONArray("paymentOrders") : null;
        if (paymentOrders == null) {
            LOG.error("Failed to fetch the pending payment orders for approval");
            // The list is empty both for a failed call and when there are no pending orders.
            return transactions;
        }
        // The orders are read in array order. Each parsed order keeps its position relative to the
        // others.
        for (int i = 0; i < paymentOrders.length(); i++) {
            try {
                transactions.add(JSONUtils.parse(paymentOrders.getJSONObject(i).toString(), ApprovalRequestDTO.class));
            } catch (IOException e) {
                // An order that fails to parse is logged and skipped, so the list can be shorter
                // than the array.
                LOG.error("Failed to read the pending payment order: ", e);
            }
        }
        return transactions;
    }

    /**
     * Fills in each transaction's beneficiary bank address from its payment order.
     */
    public static List<ApprovalRequestDTO> getBeneBankAddressForTransactions(List<ApprovalRequestDTO> transactions,
            DataControllerRequest request) {
        // Makes one service call per transaction, changes the DTOs in place and returns the same
        // list.
        for (ApprovalRequestDTO transaction : transactions) {
            JSONObject paymentOrder = Utilities.convertStringToJSON(fetchTransactionById(transaction.getTransactionId(), request));
            // A failed fetch, or an order without beneficiaryBankAddress, leaves that
            // transaction's address unchanged.
            if (paymentOrder != null && paymentOrder.has("beneficiaryBankAddress")) {
                transaction.setBeneficiaryBankAddress(paymentOrder.getString("beneficiaryBankAddress"));
            }
        }
        return transactions;
    }

    /**
     * Builds the input for the single-order operations: paymentOrderId always, and transactionType
     * and frequencyType only when they are not null. For example, ("P1", null, "Monthly") gives
     * {paymentOrderId=P1, frequencyType=Monthly}.
     */
    private static Map<String, Object> paymentOrder(String paymentOrderId, String transactionType,
            String frequencyType) {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("paymentOrderId", paymentOrderId);
        if (transactionType != null) {
            inputMap.put("transactionType", transactionType);
        }
        if (frequencyType != null) {
            inputMap.put("frequencyType", frequencyType);
        }
        return inputMap;
    }

    /**
     * Every call goes through here. An ApplicationException is logged with the operation name and
     * turned into null, so each public method returns null for a failed call. Other exceptions are
     * not caught and reach the caller.
     */
    private static String invoke(TransactionServicesAPIServices service, Map<String, Object> inputMap) {
        try {
            // An empty header map goes with every call.
            return Executor.invokeService(service, inputMap, new HashMap<>());
        } catch (ApplicationException e) {
            LOG.error("Failed to call " + service.getOperationName() + " on the payment-order service: ", e);
            return null;
        }
    }
}
