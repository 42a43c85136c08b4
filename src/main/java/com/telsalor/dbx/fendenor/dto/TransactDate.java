/*
 * Holds three Date values filled by TransactionUtils.getTransactDate, each parsed from a
 * yyyy-MM-dd string. A field stays null when the backend gave no value for it or its answer could
 * not be read.
 */
package com.telsalor.dbx.fendenor.dto;

import java.util.Date;

/**
 * The dates of the Transact (T24) core: its current, last and next working dates.
 */
public class TransactDate {

    private Date currentWorkingDate;
    private Date lastWorkingDate;
    private Date nextWorkingDate;

    public Date getCurrentWorkingDate() {
        return currentWorkingDate;
    }

    public void setCurrentWorkingDate(Date currentWorkingDate) {
        this.currentWorkingDate = currentWorkingDate;
    }

    public Date getLastWorkingDate() {
        return lastWorkingDate;
    }

    public void setLastWorkingDate(Date lastWorkingDate) {
        this.lastWorkingDate = lastWorkingDate;
    }

    public Date getNextWorkingDate() {
        return nextWorkingDate;
    }

    public void setNextWorkingDate(Date nextWorkingDate) {
        this.nextWorkingDate = nextWorkingDate;
    }
}
