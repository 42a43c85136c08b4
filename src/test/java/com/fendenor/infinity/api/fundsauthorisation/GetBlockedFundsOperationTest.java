package com.fendenor.infinity.api.fundsauthorisation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendenor.infinity.api.fundsauthorisation.javaservice.GetBlockedFundsOperation;
import com.fendenor.infinity.api.fundsauthorisation.servlet.FundsAuthorisationCustomResourcesServlet;
import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The operation looks up the customer's T24 company in backendidentifier, then asks the funds
 * service for that company's account. Each reservation in the answer becomes one Transactions
 * record.
 */
class GetBlockedFundsOperationTest {

    private TestBackend backend;

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Only customer 1001 has a T24 company. Any other filter gets an empty list, which the
        // 20044 case relies on.
        backend.on("dbpRbLocalServicesdb", "dbxdb_backendidentifier_get", call -> call.json().getString("$filter")
                .contains("Customer_id eq 1001 and BackendType eq T24")
                        ? "{\"backendidentifier\":[{\"CompanyId\":\"GB0010001\",\"BackendType\":\"T24\"}]}"
                        : "{\"backendidentifier\":[]}");
        // init() runs here as the deployed servlet's would, before any operation is invoked.
        new FundsAuthorisationCustomResourcesServlet().init();
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    private Result getBlockedFunds(String customerId) throws Exception {
        return (Result) new GetBlockedFundsOperation().invoke("getBlockedFunds", null,
                new PlainDataControllerRequest(Map.of("accountID", "12345", "customerId", customerId)),
                new DataControllerResponse());
    }

    @Test
    void reservationsOfTheCompanyPrefixedAccountComeBack() throws Exception {
        // The account reaches the funds service as company id, a hyphen, then accountID:
        // "GB0010001-12345". Any other id gets an empty body.
        backend.on("FundsAuthorisationMSJSON", "getBlockedFunds", call -> call.json().getString("accountID")
                .equals("GB0010001-12345")
                        ? "{\"accountReservations\":[{\"accountKey\":\"12345\",\"reserveAlternateKey\":\"ACLK1\","
                                + "\"description\":\"Court order\",\"fromDate\":\"2024-01-05\",\"toDate\":\"2024-02-05\",\"amount\":100},"
                                + "{\"accountKey\":\"12345\",\"reserveAlternateKey\":\"ACLK2\",\"description\":\"Card hold\","
                                + "\"fromDate\":\"2024-03-01\",\"amount\":12.5}]}"
                        : "{}");

        Result result = getBlockedFunds("1001");

        List<Record> records = result.getDatasetById("Transactions").getAllRecords();
        assertEquals(2, records.size());
        assertEquals("ACLK1", records.get(0).getParamValueByName("transactionReference"));
        assertEquals("Court order", records.get(0).getParamValueByName("lockReason"));
        // A date with no time comes back as midnight UTC in ISO-8601 form: "2024-01-05" becomes
        // "2024-01-05T00:00:00Z".
        assertEquals("2024-01-05T00:00:00Z", records.get(0).getParamValueByName("fromDate"));
        assertEquals("2024-02-05T00:00:00Z", records.get(0).getParamValueByName("toDate"));
        // The value is parsed as a number, so the check passes whether the amount is rendered as
        // "100" or "100.0".
        assertEquals(100.0, Double.parseDouble(records.get(0).getParamValueByName("lockedAmount")));
        assertEquals("ACLK2", records.get(1).getParamValueByName("transactionReference"));
        assertEquals(12.5, Double.parseDouble(records.get(1).getParamValueByName("lockedAmount")));
        assertEquals(1, backend.calls("FundsAuthorisationMSJSON", "getBlockedFunds").size());
    }

    @Test
    void noReservationsGivesErr20005() throws Exception {
        backend.on("FundsAuthorisationMSJSON", "getBlockedFunds", call -> "{\"accountReservations\":[]}");

        assertEquals("20005", getBlockedFunds("1001").getParamValueByName("dbpErrCode"));
    }

    @Test
    void aFailedServiceCallOrAnUnreadableEntryGivesErr20041() throws Exception {
        backend.on("FundsAuthorisationMSJSON", "getBlockedFunds", call -> {
            call.status = 500;
            return "Internal Server Error";
        });
        assertEquals("20041", getBlockedFunds("1001").getParamValueByName("dbpErrCode"));

        // The second amount is a string. One unreadable entry fails the whole call with 20041 and
        // no Transactions dataset, not a partial list.
        backend.on("FundsAuthorisationMSJSON", "getBlockedFunds", call -> "{\"accountReservations\":["
                + "{\"reserveAlternateKey\":\"ACLK1\",\"amount\":100},{\"reserveAlternateKey\":\"ACLK2\",\"amount\":\"12.5\"}]}");
        Result result = getBlockedFunds("1001");
        assertEquals("20041", result.getParamValueByName("dbpErrCode"));
        assertEquals(null, result.getDatasetById("Transactions"));
    }

    @Test
    void noCompanyForTheCustomerGivesErr20044() throws Exception {
        Result result = getBlockedFunds("2002");

        assertEquals("20044", result.getParamValueByName("dbpErrCode"));
        // Without a company the funds service is never called.
        assertEquals(0, backend.calls("FundsAuthorisationMSJSON", "getBlockedFunds").size());
    }
}
