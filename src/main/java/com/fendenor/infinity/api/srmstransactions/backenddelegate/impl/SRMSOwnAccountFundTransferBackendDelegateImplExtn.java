/*
 * Sends own-account fund transfer operations to the SRMS backend and maps each JSON reply into an
 * OwnAccountFundTransferDTO. The create path converts the incoming DTO to SRMSOwnAccountDTO,
 * flattens it into a map, reshapes it with the TransformSRMSRequest singleton, and submits it
 * through SRMSTransactionsHelper.createOrder. Edit, cancel, delete and fetch calls go to static
 * TransactionBackendDelegateimpl methods. Validation goes to
 * SRMSTransactionsHelper.validateTransaction. Approval-workflow operations only log an error.
 * Apart from the static logger the class holds no state, and every failure is logged and returned
 * as null rather than thrown.
 */
package com.fendenor.infinity.api.srmstransactions.backenddelegate.impl;

import com.dbp.core.util.JSONUtils;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.OwnAccountFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.dto.OwnAccountFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.OwnAccountFundTransferDTO;
import com.fendenor.infinity.api.srmstransactions.config.SRMSTransactionsHelper;
import com.fendenor.infinity.api.srmstransactions.config.TransformSRMSRequest;
import com.fendenor.infinity.api.srmstransactions.constants.SRMSTransactionsConstants;
import com.fendenor.infinity.api.srmstransactions.dto.SRMSOwnAccountDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the class has no instance fields, calls do not depend on each other and need no
 * particular order.
 */
public class SRMSOwnAccountFundTransferBackendDelegateImplExtn implements OwnAccountFundTransferBackendDelegate, SRMSTransactionsConstants {

    private static final Logger LOG = LogManager.getLogger(SRMSOwnAccountFundTransferBackendDelegateImplExtn.class);

    /**
     * Each approve, reject and withdraw operation, and the approval fetch, returns null without
     * contacting any backend. Null is also what the working methods return on failure, so a caller
     * cannot tell "not supported" apart from "failed" by the result alone.
     */
    @Override
    public OwnAccountFundTransferDTO approveCancellation(String transactionId, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO approveDeletion(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO approveTransaction(String transactionId, DataControllerRequest request, String frequencyType) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO cancelTransactionWithApproval(String paymentOrderId, DataControllerRequest request) {
        try {
            // The delegate returns the backend reply as a JSON string, and it is parsed straight
            // into the DTO. A JSONException or IOException from either step is logged and turns
            // into a null result.
            String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(paymentOrderId, request);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel own account fund transfer: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO cancelTransactionWithoutApproval(String paymentOrderId, DataControllerRequest request) {
        try {
            // This follows the same pattern as the approval variant: a delegate call, a JSON
            // parse, and null on JSONException or IOException.
            String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(paymentOrderId, request);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to cancel own account fund transfer: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO createPendingTransaction(OwnAccountFundTransferBackendDTO transaction, DataControllerRequest request) {
        // The conversion happens before serialization, so the map built below holds
        // SRMSOwnAccountDTO properties rather than those of the backend DTO passed in.
        SRMSOwnAccountDTO ownAccountDTOInput = new SRMSOwnAccountDTO().convert(transaction);
        Map<String,Object> requestParameters;
        try {
            // org.json's bean constructor reads the DTO's getters into a JSONObject. Its string
            // form is then parsed back, because the transform needs a mutable Map<String,Object>.
            // An IOException here returns null before any order is sent.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(ownAccountDTOInput).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
        // The pending path adds this key after the map is built, so the transform receives it.
        // createTransactionWithoutApproval never sets it. The value is the string "1", not a
        // number.
        requestParameters.put("numberOfAuthorisers", "1");
        // The transform receives both the flattened parameters and the incoming request. Its
        // returned map, not requestParameters, is what goes to createOrder.
        Map<String, Object> srmsInputParams = transformObject.OwnAccountTransfer(requestParameters, request);
        try {
            LOG.debug("Own Account Pending Create Order Request :" + srmsInputParams.toString());
            // createOrder returns the reply as a string, which is logged at debug level and then
            // parsed. A JSONException or IOException is caught and logged, and the method then
            // returns null.
            String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
            LOG.debug("Own Account Pending Create Order Response :" + response);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create pending own account fund transfer: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO createTransactionWithoutApproval(OwnAccountFundTransferBackendDTO transaction,
            DataControllerRequest request) {
        // The steps match createPendingTransaction except that numberOfAuthorisers is not added.
        // Both paths send their order through the same createOrder call.
        SRMSOwnAccountDTO ownAccountDTOInput = new SRMSOwnAccountDTO().convert(transaction);
        Map<String,Object> requestParameters;
        try {
            requestParameters = JSONUtils.parseAsMap(new JSONObject(ownAccountDTOInput).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        TransformSRMSRequest transformObject = TransformSRMSRequest.getInstance();
        // As in the pending path, only the transformed map reaches createOrder.
        Map<String, Object> srmsInputParams = transformObject.OwnAccountTransfer(requestParameters, request);
        try {
            LOG.debug("Own Account Create Order Request :" + srmsInputParams.toString());
            String response = SRMSTransactionsHelper.createOrder(srmsInputParams, request);
            LOG.debug("Own Account Create Order Response :" + response);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to create own account fund transfer without approval: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO editTransactionWithApproval(OwnAccountFundTransferBackendDTO transaction, DataControllerRequest request) {
        Map<String,Object> requestParameters;
        try {
            // Edits skip both the SRMSOwnAccountDTO conversion and TransformSRMSRequest. The
            // backend DTO's own properties, flattened the same way, go directly to the delegate.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(transaction).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            // The edit with approval and the edit without approval differ only in which delegate
            // method receives the map.
            String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit own account fund transfer with approval: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO editTransactionWithoutApproval(OwnAccountFundTransferBackendDTO transaction,
            DataControllerRequest request) {
        Map<String,Object> requestParameters;
        try {
            // A serialization failure returns null before the delegate is called, matching the
            // approval variant.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(transaction).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to edit own account fund transfer: ", e);
        }
        return null;
    }

    /**
     * This returns null, not an empty list, so a caller that iterates the result must check for
     * null first.
     */
    @Override
    public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds,
            DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO fetchTransactionById(String paymentOrderId, DataControllerRequest request) {
        try {
            // paymentOrderId is passed through unchanged. A reply that cannot be parsed yields
            // null, the same result as any other failure.
            String response = TransactionBackendDelegateimpl.fetchTransactionById(paymentOrderId, request);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to fetch own account fund transfer by Id: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO rejectCancellation(String transactionId, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO rejectDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO rejectTransaction(String transactionId, String transactionType, DataControllerRequest request,
            String frequencyType) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO withdrawCancellation(String transactionId, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO withdrawDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO withdrawTransaction(String transactionId, String transactionType, DataControllerRequest request,
            String frequencyType) {
        LOG.error("Approval Flow is not enabled in SRMS");
        return null;
    }
    
    @Override
    public OwnAccountFundTransferDTO deleteTransactionWithApproval(String paymentOrderId, String transactionType, String frequencyType, DataControllerRequest request) {
        try {
            // All three identifiers, including transactionType, go to the delegate.
            String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(paymentOrderId, transactionType, frequencyType, request);

            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            // A parse or delegate failure is logged and falls through to the null return below.
            LOG.error("Failed to cancel own account fund transfer: ", e);
        }
        return null;
    }
    
    @Override
    public OwnAccountFundTransferDTO deleteTransactionWithoutApproval(String paymentOrderId, String transactionType, String frequencyType, DataControllerRequest request) {
        try {
            // This call receives only paymentOrderId, frequencyType and the request.
            // transactionType is accepted by the interface method but is not forwarded here.
            String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(paymentOrderId, frequencyType, request);

            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to delete own account fund transfer: ", e);
        }
        return null;
    }

    @Override
    public OwnAccountFundTransferDTO validateTransaction(
            OwnAccountFundTransferBackendDTO ownAccountFundTransfer,
            DataControllerRequest request) {
        Map<String,Object> requestParameters;
        try {
            // Validation serializes the backend DTO as it is, with no SRMSOwnAccountDTO conversion
            // and no transform. The map therefore carries the backend DTO's property names.
            requestParameters = JSONUtils.parseAsMap(new JSONObject(ownAccountFundTransfer).toString(), String.class, Object.class);
        } catch (IOException e) {
            LOG.error("Error occured while fetching the input params: ", e);
            return null;
        }
        try {
            LOG.debug("SRMS - Own Account Transfer validate Request Payload :" +requestParameters.toString());
            // The map goes to validateTransaction rather than createOrder. The reply is parsed
            // into the same DTO type that the create methods return.
            String response = SRMSTransactionsHelper.validateTransaction(requestParameters, request);
            LOG.debug("SRMS - Own Account Transfer validate Response :" +response);
            return JSONUtils.parse(response, OwnAccountFundTransferDTO.class);
        } catch (JSONException | IOException e) {
            LOG.error("Failed to validate own account fund transfer: ", e);
        }
        return null;
    }
}
