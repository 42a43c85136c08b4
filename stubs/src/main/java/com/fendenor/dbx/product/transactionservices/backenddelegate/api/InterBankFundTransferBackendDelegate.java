// Stand-in for the banking product: the inter-bank transfer backend delegate, which the part extends.
package com.fendenor.dbx.product.transactionservices.backenddelegate.api;

import com.dbp.core.api.BackendDelegate;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferDTO;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.util.List;
import java.util.Set;

public interface InterBankFundTransferBackendDelegate extends BackendDelegate {

    InterBankFundTransferDTO validateTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request);

    InterBankFundTransferDTO createTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request);

    InterBankFundTransferDTO createPendingTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request);

    InterBankFundTransferDTO editTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request);

    InterBankFundTransferDTO editTransactionWithApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request);

    InterBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InterBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InterBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request);

    InterBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request);

    InterBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency);

    InterBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    InterBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request,
            String frequency);

    InterBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request);

    InterBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request);

    InterBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request);

    InterBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType,
            DataControllerRequest request);

    InterBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    InterBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request);

    InterBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request);

    List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds, DataControllerRequest request);

    List<ApprovalRequestDTO> getBeneBankAddress(List<ApprovalRequestDTO> transactions, DataControllerRequest request);
}
