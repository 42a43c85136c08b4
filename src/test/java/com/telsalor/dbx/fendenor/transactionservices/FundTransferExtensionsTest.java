/*
 * Checks that after PayeeServicesCustomResourcesExtnServlet.init() the factory hands out the
 * extension classes for the intra-bank, inter-bank and international backend delegate interfaces.
 * It also checks that each delegate method reaches its own operation of TransactPaymentOrders with
 * the fields it was given. The fake answers every listed operation with the order reference, the
 * operation name as status, the echoed frequency and amount, and a bank address made from the
 * reference, so each returned DTO shows which operation answered. getPendingPaymentOrders has its
 * own handler returning one pending order per id. The last test checks that delegates give null or
 * empty results when an answer cannot be read or the service is gone.
 */
package com.telsalor.dbx.fendenor.transactionservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InterBankFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InternationalFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.IntraBankFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.fendenor.dbx.product.transactionservices.dto.InterBankFundTransferDTO;
import com.fendenor.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;
import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.telsalor.dbx.fendenor.payeeservices.servlet.PayeeServicesCustomResourcesExtnServlet;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.InterBankFundTransferBackendDelegateImplExtn;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.InternationalFundTransferBackendDelegateImplExtn;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.IntraBankFundTransferBackendDelegateImplExtn;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FundTransferExtensionsTest {

    private static final String SERVICE = "TransactPaymentOrders";
    /**
     * Each of these operations gets the same echo handler in setUp.
     */
    private static final String[] OPERATIONS = { "validatePaymentOrder", "createPaymentOrder",
            "createPendingPaymentOrder", "editPaymentOrder", "editPaymentOrderWithApproval", "deletePaymentOrder",
            "deletePaymentOrderWithApproval", "cancelPaymentOrder", "cancelPaymentOrderWithApproval",
            "approvePaymentOrder", "rejectPaymentOrder", "withdrawPaymentOrder", "approveCancellation",
            "rejectCancellation", "withdrawCancellation", "approveDeletion", "rejectDeletion", "withdrawDeletion",
            "getPaymentOrderDetails" };

    private final DataControllerRequest request = new PlainDataControllerRequest(Map.of());
    private TestBackend backend;

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Transact answers with the order's reference (the id sent, or one made from the new order's fields),
        // the operation as its status, and the frequency it was given.
        for (String operation : OPERATIONS) {
            backend.on(SERVICE, operation, call -> {
                JSONObject in = call.json();
                // A sent paymentOrderId is used as the reference; otherwise one is built, e.g.
                // toAccountNumber GB29NWBK60161331926819 and amount 250.75 give
                // PO-GB29NWBK60161331926819-250.75, the reference expected for every new-order
                // call.
                String id = in.optString("paymentOrderId", "PO-" + in.optString("toAccountNumber") + "-" + in.optString("amount"));
                // The status is the operation's own name, so a DTO's status tells which operation
                // served it.
                return new JSONObject().put("referenceId", id).put("status", operation)
                        .put("frequencyType", in.optString("frequencyType")).put("amount", in.optString("amount"))
                        .put("beneficiaryBankAddress", "Address of " + id).toString();
            });
        }
        backend.on(SERVICE, "getPendingPaymentOrders", call -> {
            JSONArray orders = new JSONArray();
            // paymentOrderIds arrives as one comma-separated string; each id becomes a Pending
            // order with amount "1" followed by the id's length, so PO1 gets 13 and PO22 gets 14.
            for (String id : call.json().getString("paymentOrderIds").split(",")) {
                orders.put(new JSONObject().put("transactionId", id).put("status", "Pending").put("amount", "1" + id.length()));
            }
            return new JSONObject().put("paymentOrders", orders).toString();
        });
        // Registers the extension mappings that getBackendDelegate resolves; each test then checks
        // the returned class with assertInstanceOf.
        new PayeeServicesCustomResourcesExtnServlet().init();
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    /**
     * Asserts exactly one call to the operation, naming it in the failure message, and returns
     * that call's body; reading does not remove the call, so a test can read the same operation
     * again later.
     */
    private JSONObject sent(String operation) {
        List<TestBackend.Call> calls = backend.calls(SERVICE, operation);
        assertEquals(1, calls.size(), operation);
        return calls.get(0).json();
    }

    @Test
    void interBankTransferCreatedValidatedEditedAndDeleted() {
        InterBankFundTransferBackendDelegate delegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(InterBankFundTransferBackendDelegate.class);
        assertInstanceOf(InterBankFundTransferBackendDelegateImplExtn.class, delegate);
        InterBankFundTransferBackendDTO input = new InterBankFundTransferBackendDTO();
        input.setFromAccountNumber("100200");
        input.setToAccountNumber("GB29NWBK60161331926819");
        input.setAmount("250.75");
        input.setTransactionCurrency("EUR");
        input.setSwiftCode("NWBKGB2L");
        // Map.of has no fixed iteration order; each action calls a different operation once, so
        // the order does not affect the checks.
        Map<String, Supplier<InterBankFundTransferDTO>> actions = Map.of(
                "validatePaymentOrder", () -> delegate.validateTransaction(input, request),
                "createPaymentOrder", () -> delegate.createTransactionWithoutApproval(input, request),
                "createPendingPaymentOrder", () -> delegate.createPendingTransaction(input, request),
                "editPaymentOrder", () -> delegate.editTransactionWithoutApproval(input, request),
                "editPaymentOrderWithApproval", () -> delegate.editTransactionWithApproval(input, request));
        actions.forEach((operation, action) -> {
            InterBankFundTransferDTO answer = action.get();
            // The input has no paymentOrderId, so the reference is built from its account and
            // amount.
            assertEquals("PO-GB29NWBK60161331926819-250.75", answer.getReferenceId());
            assertEquals(operation, answer.getStatus());
            JSONObject sent = sent(operation);
            assertEquals("100200", sent.getString("fromAccountNumber"));
            assertEquals("EUR", sent.getString("transactionCurrency"));
            assertEquals("NWBKGB2L", sent.getString("swiftCode"));
        });

        // Deleting sends the id PO1, and the frequency Once is expected back in the answer.
        InterBankFundTransferDTO deleted = delegate.deleteTransactionWithoutApproval("PO1", "ExternalTransfer", "Once", request);
        assertEquals("PO1", deleted.getReferenceId());
        assertEquals("Once", deleted.getFrequencyType());
        assertEquals("deletePaymentOrder", deleted.getStatus());
        assertEquals("cancelPaymentOrder", delegate.cancelTransactionWithoutApproval("PO2", request).getStatus());
        // Cancelling without approval must send the id as paymentOrderId.
        assertEquals("PO2", sent("cancelPaymentOrder").getString("paymentOrderId"));
    }

    @Test
    void approvalFlowsReachTheirOperations() {
        IntraBankFundTransferBackendDelegate delegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(IntraBankFundTransferBackendDelegate.class);
        assertInstanceOf(IntraBankFundTransferBackendDelegateImplExtn.class, delegate);
        // Map.ofEntries is used because there are eleven actions and Map.of takes at most ten
        // pairs.
        Map<String, Supplier<IntraBankFundTransferDTO>> actions = Map.ofEntries(
                Map.entry("approvePaymentOrder", () -> delegate.approveTransaction("PO7", request, "Monthly")),
                Map.entry("rejectPaymentOrder", () -> delegate.rejectTransaction("PO7", "InternalTransfer", request, "Monthly")),
                Map.entry("withdrawPaymentOrder", () -> delegate.withdrawTransaction("PO7", "InternalTransfer", request, "Monthly")),
                Map.entry("cancelPaymentOrderWithApproval", () -> delegate.cancelTransactionWithApproval("PO7", request)),
                Map.entry("approveCancellation", () -> delegate.approveCancellation("PO7", request)),
                Map.entry("rejectCancellation", () -> delegate.rejectCancellation("PO7", request)),
                Map.entry("withdrawCancellation", () -> delegate.withdrawCancellation("PO7", request)),
                Map.entry("deletePaymentOrderWithApproval", () -> delegate.deleteTransactionWithApproval("PO7", "InternalTransfer", "Monthly", request)),
                Map.entry("approveDeletion", () -> delegate.approveDeletion("PO7", "InternalTransfer", "Monthly", request)),
                Map.entry("rejectDeletion", () -> delegate.rejectDeletion("PO7", "Monthly", request)),
                Map.entry("withdrawDeletion", () -> delegate.withdrawDeletion("PO7", "Monthly", request)));
        actions.forEach((operation, action) -> {
            IntraBankFundTransferDTO answer = action.get();
            assertEquals("PO7", answer.getReferenceId());
            assertEquals(operation, answer.getStatus());
            // Every approval-flow call must send PO7 as paymentOrderId.
            assertEquals("PO7", sent(operation).getString("paymentOrderId"));
        });
        // The frequency must reach rejectPaymentOrder and withdrawDeletion, and the transaction
        // type must reach approveDeletion.
        assertEquals("Monthly", sent("rejectPaymentOrder").getString("frequencyType"));
        assertEquals("InternalTransfer", sent("approveDeletion").getString("transactionType"));
        assertEquals("Monthly", sent("withdrawDeletion").getString("frequencyType"));
    }

    @Test
    void internationalFetchApprovalsListAndBeneficiaryBankAddress() {
        InternationalFundTransferBackendDelegate delegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(InternationalFundTransferBackendDelegate.class);
        assertInstanceOf(InternationalFundTransferBackendDelegateImplExtn.class, delegate);
        // Fetching one order by id goes to getPaymentOrderDetails.
        assertEquals("getPaymentOrderDetails", delegate.fetchTransactionById("PO9", request).getStatus());

        // Set.of has no fixed order, so the two returned ids are compared as a set.
        List<ApprovalRequestDTO> pending = delegate.fetchBackendTransactionsForApproval(Set.of("PO1", "PO22"), request);
        assertEquals(2, pending.size());
        assertEquals(Set.of("PO1", "PO22"), Set.of(pending.get(0).getTransactionId(), pending.get(1).getTransactionId()));
        assertEquals("Pending", pending.get(0).getStatus());
        // The amount identifies the order: "1" followed by the id length, 13 for PO1 and 14 for
        // PO22.
        assertEquals("1" + pending.get(0).getTransactionId().length(), pending.get(0).getAmount());

        // Each transaction's address is expected from its own getPaymentOrderDetails call.
        List<ApprovalRequestDTO> withAddress = delegate.getBeneBankAddress(pending, request);
        for (ApprovalRequestDTO transaction : withAddress) {
            assertEquals("Address of " + transaction.getTransactionId(), transaction.getBeneficiaryBankAddress());
        }
        // Three detail calls: one from fetchTransactionById and one for each of the two pending
        // transactions.
        assertEquals(3, backend.calls(SERVICE, "getPaymentOrderDetails").size());
    }

    @Test
    void unreadableOrMissingAnswerGivesNull() {
        // Replaces the handlers: an HTML page for create and plain text for the pending list,
        // neither readable as JSON.
        backend.on(SERVICE, "createPaymentOrder", call -> "<html>Service Unavailable</html>");
        backend.on(SERVICE, "getPendingPaymentOrders", call -> "not json");
        InterBankFundTransferBackendDelegate delegate = DBPAPIAbstractFactoryImpl
                .getBackendDelegate(InterBankFundTransferBackendDelegate.class);
        // An unreadable create answer must give null, and an unreadable pending list an empty
        // list.
        assertNull(delegate.createTransactionWithoutApproval(new InterBankFundTransferBackendDTO(), request));
        assertTrue(delegate.fetchBackendTransactionsForApproval(Set.of("PO1"), request).isEmpty());

        // With the backend closed, approval must give null, and getBeneBankAddress must return the
        // list with its element and leave the address unset.
        backend.close();
        assertNull(delegate.approveTransaction("PO1", request, "Once"));
        ApprovalRequestDTO unreached = new ApprovalRequestDTO();
        assertEquals(List.of(unreached), delegate.getBeneBankAddress(List.of(unreached), request));
        assertNull(unreached.getBeneficiaryBankAddress());
    }
}
