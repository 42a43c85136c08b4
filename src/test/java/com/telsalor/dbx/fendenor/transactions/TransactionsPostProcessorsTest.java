/*
 * Runs three post-processors over a Transactions dataset built from JSON and checks the fields
 * each one adds or maps. Scheduled orders are the richest case: the product code chooses the
 * transaction type and service name, and the frequency and charge-bearer codes become display
 * words. Each order's end date is compared with working dates from the T24DatesJSON service, and
 * version numbers go into the request session. That service answers with real dates only when the
 * request's bearer token reaches it, so the expected statuses also show the Authorization header
 * is passed on. The admin and search processors call no service in these tests, and with an empty
 * dataset no processor does.
 */
package com.telsalor.dbx.fendenor.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.infinity.test.TestBackend;
import com.kony.dbx.BasePostProcessor;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionsPostProcessorsTest {

    private TestBackend backend;
    private PlainDataControllerRequest request;

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Answers working dates only for the header value set on the request below; any other
        // value gives an empty object, so the order statuses in the first test depend on the
        // header being forwarded.
        backend.on("T24DatesJSON", "getTransactDates", call -> "Bearer u1".equals(call.headers.get("authorization"))
                ? "{\"currentWorkingDate\":\"2024-05-10\",\"lastWorkingDate\":\"2024-05-09\"}" : "{}");
        // Empty request with only this header added; the scheduled processor writes its session
        // attribute into this same object, where the first test reads it.
        request = new PlainDataControllerRequest(Map.of());
        request.getHeaderMap().put("Authorization", "Bearer u1");
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    /**
     * Wraps comma-joined records in {"opstatus":0,"Transactions":[...]} and converts it with
     * JSONToResult, so an empty string gives an empty Transactions array, the case of the last
     * test.
     */
    private Result run(BasePostProcessor processor, String records) throws Exception {
        return processor.execute(JSONToResult.convert("{\"opstatus\":0,\"Transactions\":[" + records + "]}"), request,
                new DataControllerResponse());
    }

    /**
     * Indexes a dataset by transactionId; a later record with the same id replaces an earlier one,
     * so size checks count distinct ids. An absent dataset makes this throw.
     */
    private static Map<String, Record> byId(Result result, String datasetId) {
        Map<String, Record> records = new HashMap<>();
        for (Record record : result.getDatasetById(datasetId).getAllRecords()) {
            records.put(record.getParamValueByName("transactionId"), record);
        }
        return records;
    }

    /**
     * Every order has the same IBAN and account name Ann; more is pasted right after the last
     * field, so it must be empty or start with a comma.
     */
    private static String order(String id, String product, String more) {
        return "{\"transactionId\":\"" + id + "\",\"paymentOrderProductName\":\"" + product
                + "\",\"toAccountNumber\":\"DE89370400440532013000\",\"toAccountName\":\"Ann\"" + more + "}";
    }

    @Test
    void scheduledOrdersGetTypeServiceStatusAndGoIntoTheSession() throws Exception {
        // Four orders, one per product code (ACTRF, INATIONAL, DOMESTIC, SEPA), each with a
        // different frequency and charge-bearer code.
        Result result = run(new ScheduledTransactionsPostProcessor(), String.join(",",
                order("1001.PO1", "ACTRF", ",\"frequencyType\":\"e0Y e1M e0W o15D e0F\",\"frequencyEndDate\":\"2024-05-10\","
                        + "\"chargeBearer\":\"OUR\",\"versionNumber\":\"3\",\"displayNames\":[{\"displayName\":\"Rent\"},{\"displayName\":\"May\"}]"),
                order("1002.PO2", "INATIONAL", ",\"frequencyType\":\"e0Y e0M e1W e0D e0F\",\"frequencyEndDate\":\"2024-05-11\",\"chargeBearer\":\"SHA\""),
                order("1003.PO3", "DOMESTIC", ",\"frequencyType\":\"e0Y e0M e0W e1D e0F\",\"chargeBearer\":\"BEN\""),
                order("1004.PO4", "SEPA", ",\"frequencyType\":\"WEEKLY\"")));

        Map<String, Record> orders = byId(result, "Transactions");
        assertEquals(4, orders.size());
        Record own = orders.get("1001.PO1");
        assertEquals("InternalTransfer", own.getParamValueByName("transactionType"));
        assertEquals("TRANSFER_BETWEEN_OWN_ACCOUNT_CREATE", own.getParamValueByName("serviceName"));
        // The current working date is 2024-05-10; an order ending on that date is expected as
        // Expired, the one ending 2024-05-11 as Active, and the domestic one with no end date as
        // Active too.
        assertEquals("Expired", own.getParamValueByName("statusDescription"));
        assertEquals("Monthly", own.getParamValueByName("frequencyType"));
        // Charge bearers are expected to map OUR to Self, SHA to Both and BEN to Beneficiary.
        assertEquals("Self", own.getParamValueByName("paidBy"));
        // The two displayName entries are joined with a single space.
        assertEquals("Rent May", own.getParamValueByName("notes"));
        // The source account is the part of transactionId before the dot, 1001 from 1001.PO1, and
        // the description is "Transfer To " followed by toAccountName.
        assertEquals("1001", own.getParamValueByName("fromAccountNumber"));
        assertEquals("Transfer To Ann", own.getParamValueByName("description"));
        // No recordStatus was sent, so the order is not pending approval.
        assertEquals("false", own.getParamValueByName("pendingApproval"));
        Record international = orders.get("1002.PO2");
        assertEquals("ExternalTransfer", international.getParamValueByName("transactionType"));
        assertEquals("INTERNATIONAL_ACCOUNT_FUND_TRANSFER_CREATE", international.getParamValueByName("serviceName"));
        assertEquals("Active", international.getParamValueByName("statusDescription"));
        assertEquals("Weekly", international.getParamValueByName("frequencyType"));
        assertEquals("Both", international.getParamValueByName("paidBy"));
        // For the international order the IBAN comes back as toExternalAccountNumber, while the
        // domestic and SEPA orders get it in the IBAN field.
        assertEquals("DE89370400440532013000", international.getParamValueByName("toExternalAccountNumber"));
        Record domestic = orders.get("1003.PO3");
        assertEquals("INTER_BANK_ACCOUNT_FUND_TRANSFER_CREATE", domestic.getParamValueByName("serviceName"));
        assertEquals("DE89370400440532013000", domestic.getParamValueByName("IBAN"));
        assertEquals("Active", domestic.getParamValueByName("statusDescription"));
        assertEquals("Daily", domestic.getParamValueByName("frequencyType"));
        assertEquals("Beneficiary", domestic.getParamValueByName("paidBy"));
        Record sepa = orders.get("1004.PO4");
        assertEquals("ExternalTransfer", sepa.getParamValueByName("transactionType"));
        assertEquals("INTER_BANK_ACCOUNT_FUND_TRANSFER_CREATE", sepa.getParamValueByName("serviceName"));
        assertEquals("DE89370400440532013000", sepa.getParamValueByName("IBAN"));
        // A frequency not given in the coded form, WEEKLY here, is expected unchanged.
        assertEquals("WEEKLY", sepa.getParamValueByName("frequencyType"));

        // The session holds a JSON string mapping order ids to version numbers; only 1001.PO1 sent
        // one, 3.
        JSONObject inSession = new JSONObject((String) request.getSessionAttribute("StandingOrders"));
        assertEquals("3", inSession.getString("1001.PO1"));
        // One date lookup serves all four orders.
        assertEquals(1, backend.calls("T24DatesJSON", "getTransactDates").size());
    }

    @Test
    void recordsOfOneOrderMergeAndOrdersOnlyOnHoldAreDropped() throws Exception {
        // Two records share 2001.PO1 with different amounts; 2002.PO2 has status RNAU and 2003.PO3
        // has IHLD.
        Result result = run(new ScheduledTransactionsPostProcessor(), String.join(",",
                order("2001.PO1", "ACTRF", ",\"amount\":\"10\""),
                order("2001.PO1", "ACTRF", ",\"amount\":\"20\",\"recordStatus\":\"INAU\""),
                order("2002.PO2", "ACTRF", ",\"recordStatus\":\"RNAU\""),
                order("2003.PO3", "ACTRF", ",\"recordStatus\":\"IHLD\"")));

        Map<String, Record> orders = byId(result, "Transactions");
        // The two 2001.PO1 records come out as one order and 2003.PO3 is gone, leaving two.
        assertEquals(2, orders.size());
        // The merged order is pending because its second record has status INAU, yet it keeps the
        // amount 10 of the first record.
        assertEquals("true", orders.get("2001.PO1").getParamValueByName("pendingApproval"));
        assertEquals("10", orders.get("2001.PO1").getParamValueByName("amount"));
        // RNAU also counts as pending approval.
        assertEquals("true", orders.get("2002.PO2").getParamValueByName("pendingApproval"));
    }

    @Test
    void adminOrdersGetTheirTypesInTheTransactionDataset() throws Exception {
        Result result = run(new ScheduledTransactionsForAdminPostProcessor(), String.join(",",
                order("3001.PO1", "ACTRF", ",\"frequencyType\":\"e0Y e3M e0W o1D e0F\""),
                order("3002.PO2", "INATIONAL", ""), order("3003.PO3", "INSTPAY", "")));

        // The admin processor returns its records in a dataset with id transaction, and no
        // Transactions dataset is left in the result.
        assertNull(result.getDatasetById("Transactions"));
        Map<String, Record> orders = byId(result, "transaction");
        assertEquals("InternalTransfer", orders.get("3001.PO1").getParamValueByName("transactionType"));
        // The coded frequency of this order is expected as Quarterly.
        assertEquals("Quarterly", orders.get("3001.PO1").getParamValueByName("frequencyType"));
        assertEquals("3001", orders.get("3001.PO1").getParamValueByName("fromAccountNumber"));
        assertEquals("ExternalTransfer", orders.get("3002.PO2").getParamValueByName("transactionType"));
        // Field name beneficaryName as the processor writes it, filled from toAccountName.
        assertEquals("Ann", orders.get("3002.PO2").getParamValueByName("beneficaryName"));
        assertEquals("ExternalTransfer", orders.get("3003.PO3").getParamValueByName("transactionType"));
        // INSTPAY is expected as ExternalTransfer with the IBAN copied from toAccountNumber.
        assertEquals("DE89370400440532013000", orders.get("3003.PO3").getParamValueByName("IBAN"));
        assertEquals("0", result.getParamValueByName("opstatus"));
        // The admin processor makes no service call at all.
        assertTrue(backend.calls().isEmpty());
    }

    @Test
    void searchedTransactionsGetTheProductsTypesAndADummyOneGivesTheEmptyResult() throws Exception {
        // Search results carry the product code in transactionType; ACTRF and SEPA map as for
        // scheduled orders, and an unknown code, XX9, is expected to become Others.
        Result result = run(new SearchTransactionsPostProcessor(), "{\"transactionId\":\"FT1\",\"transactionType\":\"ACTRF\"},"
                + "{\"transactionId\":\"FT2\",\"transactionType\":\"SEPA\"},{\"transactionId\":\"FT3\",\"transactionType\":\"XX9\"}");

        Map<String, Record> found = byId(result, "Transactions");
        assertEquals("InternalTransfer", found.get("FT1").getParamValueByName("transactionType"));
        assertEquals("ExternalTransfer", found.get("FT2").getParamValueByName("transactionType"));
        assertEquals("Others", found.get("FT3").getParamValueByName("transactionType"));
        // Found transactions are expected with status Successful.
        assertEquals("Successful", found.get("FT1").getParamValueByName("statusDescription"));

        // A result holding only the record DUMMY1 must give an empty Transactions dataset with
        // opstatus 0.
        Result dummy = run(new SearchTransactionsPostProcessor(), "{\"transactionId\":\"DUMMY1\",\"transactionType\":\"ACTRF\"}");
        assertTrue(dummy.getDatasetById("Transactions").getAllRecords().isEmpty());
        assertEquals("0", dummy.getParamValueByName("opstatus"));
    }

    @Test
    void anEmptyDatasetGivesTheEmptyResult() throws Exception {
        // Same empty input to each processor; the admin one answers under transaction, the others
        // under Transactions.
        for (BasePostProcessor processor : List.of(new ScheduledTransactionsPostProcessor(),
                new ScheduledTransactionsForAdminPostProcessor(), new SearchTransactionsPostProcessor())) {
            Result result = run(processor, "");
            String id = processor instanceof ScheduledTransactionsForAdminPostProcessor ? "transaction" : "Transactions";
            assertTrue(result.getDatasetById(id).getAllRecords().isEmpty());
            assertEquals("0", result.getParamValueByName("opstatus"));
            assertEquals("200", result.getParamValueByName("httpStatusCode"));
        }
        // Not even the scheduled processor calls the date service when there are no records.
        assertTrue(backend.calls().isEmpty());
    }
}
