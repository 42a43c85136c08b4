package com.fendenor.infinity.api.fundsauthorisation.dto;

/**
 * A blocked (reserved) amount of an account, as the funds-authorisation service gives it.
 */
public class Transactions {

    /**
     * When BlockedTransactionsResourceImpl fills this, it holds the compound company-account key.
     * For example, company "GB001" and account "123456" give "GB001-123456".
     */
    private String accountId;
    private String transactionReference;
    private String lockReason;
    /**
     * fromDate and toDate are kept as the strings given; no date format is parsed or checked here.
     */
    private String fromDate;
    private String toDate;
    /**
     * A primitive, so it reads 0.0 when never set.
     */
    private double lockedAmount;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getLockReason() {
        return lockReason;
    }

    public void setLockReason(String lockReason) {
        this.lockReason = lockReason;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public double getLockedAmount() {
        return lockedAmount;
    }

    public void setLockedAmount(double lockedAmount) {
        this.lockedAmount = lockedAmount;
    }
}
