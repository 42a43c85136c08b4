/*
 * Each constant ties one backend service name to one operation name and hands both out through the
 * InfinityServices getters, so callers pick an operation by constant instead of by raw strings.
 * Every constant shown here names the same service, TransactPaymentOrders, and differs only in its
 * operation. The pair is fixed when the constant is built, and nothing changes it afterwards.
 */
package com.telsalor.dbx.fendenor.transactionservices.config;

import com.fendenor.infinity.api.commons.config.InfinityServices;

public enum TransactionServicesAPIServices implements InfinityServices {

    /**
     * Constructor arguments come in service, operation order, so adding an operation means adding
     * one more constant whose second string is the operation name.
     */
    PAYMENTORDERS_VALIDATE("TransactPaymentOrders", "validatePaymentOrder"),
    PAYMENTORDERS_CREATE("TransactPaymentOrders", "createPaymentOrder"),
    PAYMENTORDERS_CREATEPENDING("TransactPaymentOrders", "createPendingPaymentOrder"),
    PAYMENTORDERS_EDIT("TransactPaymentOrders", "editPaymentOrder"),
    PAYMENTORDERS_EDITWITHAPPROVAL("TransactPaymentOrders", "editPaymentOrderWithApproval"),
    PAYMENTORDERS_DELETE("TransactPaymentOrders", "deletePaymentOrder"),
    PAYMENTORDERS_DELETEWITHAPPROVAL("TransactPaymentOrders", "deletePaymentOrderWithApproval"),
    PAYMENTORDERS_CANCEL("TransactPaymentOrders", "cancelPaymentOrder"),
    PAYMENTORDERS_CANCELWITHAPPROVAL("TransactPaymentOrders", "cancelPaymentOrderWithApproval"),
    PAYMENTORDERS_APPROVE("TransactPaymentOrders", "approvePaymentOrder"),
    PAYMENTORDERS_REJECT("TransactPaymentOrders", "rejectPaymentOrder"),
    PAYMENTORDERS_WITHDRAW("TransactPaymentOrders", "withdrawPaymentOrder"),
    PAYMENTORDERS_APPROVECANCELLATION("TransactPaymentOrders", "approveCancellation"),
    PAYMENTORDERS_REJECTCANCELLATION("TransactPaymentOrders", "rejectCancellation"),
    PAYMENTORDERS_WITHDRAWCANCELLATION("TransactPaymentOrders", "withdrawCancellation"),
    PAYMENTORDERS_APPROVEDELETION("TransactPaymentOrders", "approveDeletion"),
    PAYMENTORDERS_REJECTDELETION("TransactPaymentOrders", "rejectDeletion"),
    PAYMENTORDERS_WITHDRAWDELETION("TransactPaymentOrders", "withdrawDeletion"),
    PAYMENTORDERS_GETDETAILS("TransactPaymentOrders", "getPaymentOrderDetails"),
    PAYMENTORDERS_GETPENDING("TransactPaymentOrders", "getPendingPaymentOrders");

    /**
     * Both fields are final and are set only by the constructor, so each constant's pair stays the
     * same for the life of the JVM.
     */
    private final String serviceName;
    private final String operationName;

    TransactionServicesAPIServices(String serviceName, String operationName) {
        this.serviceName = serviceName;
        this.operationName = operationName;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getOperationName() {
        return operationName;
    }
}
