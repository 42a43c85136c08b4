// Stand-in for the banking product: the international transfer backend delegate, which the part extends.
package com.fendenor.dbx.product.transactionservices.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InternationalFundTransferDTO;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.util.List;
import java.util.Set;

public interface InternationalFundTransferBackendDelegate extends BackendDelegate {

    InternationalFundTransferDTO validateTransaction(InternationalFundTransferBackendDTO input, DataControllerRequest request);

    InternationalFundTransferDTO createTransactionWithoutApproval(InternationalFundTransferBackendDTO input, DataControllerRequest request);

    InternationalFundTransferDTO createPendingTransaction(InternationalFundTransferBackendDTO input, DataControllerRequest request);

    InternationalFundTransferDTO editTransactionWithoutApproval(InternationalFundTransferBackendDTO input, DataControllerRequest request);

    InternationalFundTransferDTO editTransactionWithApproval(InternationalFundTransferBackendDTO input, DataControllerRequest request);

    InternationalFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InternationalFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InternationalFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request);

    InternationalFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request);

    InternationalFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency);

    InternationalFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    InternationalFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    InternationalFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request);

    InternationalFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request);

    InternationalFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request);

    InternationalFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InternationalFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    InternationalFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    InternationalFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request);

    List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds, DataControllerRequest request);

    List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> transactions, DataControllerRequest request);
}
