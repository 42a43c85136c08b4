/*
 * Shared string constants, inherited by TransactionUtils because it implements this interface.
 * They cover the product's frequency labels and the format and JSON field names of the Transact
 * working dates.
 */
package com.telsalor.dbx.fendenor.transactions;

public interface TransactionConstants {

    /* The product's frequency types */
    String FREQUENCY_DAILY = "Daily";
    String FREQUENCY_WEEKLY = "Weekly";
    String FREQUENCY_BIWEEKLY = "BiWeekly";
    String FREQUENCY_MONTHLY = "Monthly";
    String FREQUENCY_QUARTERLY = "Quarterly";
    /**
     * This label alone contains a space, so any comparison must use it exactly as written.
     */
    String FREQUENCY_HALF_YEARLY = "Half Yearly";
    String FREQUENCY_YEARLY = "Yearly";

    /* Fields of the Transact dates */
    String TRANSACT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * JSON field names read from the dates answer, each holding a yyyy-MM-dd string.
     */
    String CURRENT_WORKING_DATE = "currentWorkingDate";
    String LAST_WORKING_DATE = "lastWorkingDate";
    String NEXT_WORKING_DATE = "nextWorkingDate";
}
