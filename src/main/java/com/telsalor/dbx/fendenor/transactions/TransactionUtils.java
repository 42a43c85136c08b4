package com.telsalor.dbx.fendenor.transactions;

import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.telsalor.dbx.fendenor.dto.TransactDate;
import com.telsalor.dbx.fendenor.transactions.config.TransactionsAPIServices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Helpers for reading the Transact core dates and turning T24 frequencies into the product's
 * frequency types.
 */
public class TransactionUtils implements TransactionConstants {

    private static final Logger LOG = LogManager.getLogger(TransactionUtils.class);

    /** A T24 frequency: every {@code n} years, months, weeks, then every ({@code e}) or on ({@code o}) day. */
    private static final Pattern T24_FREQUENCY = Pattern.compile("e(\\d+)Y e(\\d+)M e(\\d+)W ([eo])(\\d+)D.*");

    /** Years, months, weeks and days of a T24 frequency to the product's frequency type. */
    private static final Map<String, String> FREQUENCY_TYPES = Map.of("1 0 0 0", FREQUENCY_YEARLY,
            "0 6 0 0", FREQUENCY_HALF_YEARLY, "0 3 0 0", FREQUENCY_QUARTERLY, "0 1 0 0", FREQUENCY_MONTHLY,
            "0 0 2 0", FREQUENCY_BIWEEKLY, "0 0 1 0", FREQUENCY_WEEKLY, "0 0 0 1", FREQUENCY_DAILY);

    /**
     * The dates of the Transact core (current, last and next working dates), from the backend.
     */
    public static TransactDate getTransactDate(DataControllerRequest request) throws Exception {
        // No parameters are sent; the request headers are passed on to the service.
        String response = Executor.invokeService(TransactionsAPIServices.T24_GETTRANSACTDATES, new HashMap<>(),
                request.getHeaderMap());
        JSONObject dates = Utilities.convertStringToJSON(response);
        TransactDate transactDate = new TransactDate();
        // When the response cannot be read, the dates come back unset (null) instead of raising an
        // error.
        if (dates == null) {
            LOG.error("Transact dates could not be read from the backend");
            return transactDate;
        }
        transactDate.setCurrentWorkingDate(toDate(dates.optString(CURRENT_WORKING_DATE)));
        transactDate.setLastWorkingDate(toDate(dates.optString(LAST_WORKING_DATE)));
        transactDate.setNextWorkingDate(toDate(dates.optString(NEXT_WORKING_DATE)));
        return transactDate;
    }

    /**
     * A blank value gives null; a value not in TRANSACT_DATE_FORMAT throws ParseException.
     */
    private static Date toDate(String date) throws Exception {
        // A new format per call keeps it unshared, as SimpleDateFormat is not thread-safe; it is
        // lenient by default, so an out-of-range month or day rolls over rather than failing.
        return StringUtils.isBlank(date) ? null : new SimpleDateFormat(TRANSACT_DATE_FORMAT).parse(date);
    }

    /**
     * The product's frequency type of a T24 frequency (e.g. {@code e0Y e1M e0W o15D e0F} is Monthly); any other
     * value comes back as it is.
     */
    public static String convertT24FrequencyToDbxFrequencyType(String t24Frequency) {
        // A null input becomes "", does not match, and is returned as null.
        Matcher frequency = T24_FREQUENCY.matcher(StringUtils.trimToEmpty(t24Frequency));
        if (!frequency.matches()) {
            return t24Frequency;
        }
        // An "on" day ("o15D") names a day rather than a repeat, so it counts as 0 days: "e0Y e1M
        // e0W o15D" gives key "0 1 0 0", Monthly, while "e0Y e0M e0W e1D" gives "0 0 0 1", Daily.
        String days = "e".equals(frequency.group(4)) ? frequency.group(5) : "0";
        // A run of digits beyond the int range throws NumberFormatException here.
        String type = FREQUENCY_TYPES.get(Integer.parseInt(frequency.group(1)) + " "
                + Integer.parseInt(frequency.group(2)) + " " + Integer.parseInt(frequency.group(3)) + " "
                + Integer.parseInt(days));
        // Combinations with no product type, e.g. "0 2 0 0", return the T24 value unchanged.
        return type != null ? type : t24Frequency;
    }
}
