// Stand-in for the banking product: the intra-bank transfer backend delegate, which the part extends.
package com.fendenor.dbx.product.transactionservices.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.util.List;
import java.util.Set;

public interface IntraBankFundTransferBackendDelegate extends BackendDelegate {

    IntraBankFundTransferDTO validateTransaction(IntraBankFundTransferBackendDTO input, DataControllerRequest request);

    IntraBankFundTransferDTO createTransactionWithoutApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request);

    IntraBankFundTransferDTO createPendingTransaction(IntraBankFundTransferBackendDTO input, DataControllerRequest request);

    IntraBankFundTransferDTO editTransactionWithoutApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request);

    IntraBankFundTransferDTO editTransactionWithApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request);

    IntraBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType,
            DataControllerRequest request);

    IntraBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    IntraBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request);

    IntraBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request);

    IntraBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency);

    IntraBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    IntraBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    IntraBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request);

    IntraBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request);

    IntraBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request);

    IntraBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    IntraBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    IntraBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    IntraBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request);

    List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds, DataControllerRequest request);
}
