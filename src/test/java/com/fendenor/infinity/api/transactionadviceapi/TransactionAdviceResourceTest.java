/*
 * Tests TransactionAdviceResource.loginAndDownload against a TestBackend: the session cookie and
 * token from the login must reach both the search and the download, and the advice is picked by
 * reference only within the requested dates and row count, then returned base64. The search
 * answers all three advices whatever the dates or rows, so any filtering seen here is done by the
 * resource; a failed login or a reference not found gives an error code and stops before the later
 * backend calls.
 */
package com.fendenor.infinity.api.transactionadviceapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.transactionadviceapi.resource.api.TransactionAdviceResource;
import com.fendenor.infinity.api.transactionadviceapi.servlet.TransactionAdviceCustomResourcesServlet;
import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.dataobject.Result;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionAdviceResourceTest {

    private TestBackend backend;

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Only the known user gets a session cookie and token; any other name gets an error
        // message instead.
        backend.on("AutoFormJSON", "login", call -> call.json().getString("userName").equals("jane")
                ? "{\"cookie\":\"SESSION=s-jane\",\"token\":\"t-jane\"}" : "{\"errmsg\":\"unknown user\"}");
        // the advices of account 12345 in PDF, newest first, for the session that the login gave
        backend.on("AutoFormJSON", "search", call -> "SESSION=s-jane".equals(call.headers.get("cookie"))
                && "t-jane".equals(call.headers.get("token")) && call.json().getString("customerId").equals("12345")
                && call.json().getString("fileType").equals("PDF")
                        ? "{\"advices\":[{\"referenceId\":\"FT3\",\"transactionId\":\"T3\",\"product\":\"TRANSFER\",\"date\":\"2024-03-10\"},"
                                + "{\"referenceId\":\"FT2\",\"transactionId\":\"T2\",\"product\":\"TRANSFER\",\"date\":\"2024-02-10\"},"
                                + "{\"referenceId\":\"FT1\",\"transactionId\":\"T1\",\"product\":\"TRANSFER\",\"date\":\"2024-01-10\"}]}"
                        : "{\"advices\":[]}");
        // The downloaded bytes echo the product, the transactionId and the cookie, so the test can
        // tell which advice and which session the download used.
        backend.on("AutoFormJSON", "download", call -> {
            JSONObject in = call.json();
            byte[] file = ("advice " + in.getString("product") + " " + in.getString("transactionId") + " "
                    + call.headers.get("cookie")).getBytes(StandardCharsets.UTF_8);
            return new JSONObject().put("file", Base64.getEncoder().encodeToString(file)).toString();
        });
        // init() runs before the resource is looked up from the factory in each test.
        new TransactionAdviceCustomResourcesServlet().init();
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    /**
     * Password, customer 12345 and PDF are fixed; an empty date or row string means that filter is
     * not set.
     */
    private Result loginAndDownload(String userName, String fromDate, String toDate, String rows, String referenceId) {
        TransactionAdviceResource resource = DBPAPIAbstractFactoryImpl
                .getResource(TransactionAdviceResource.class);
        return resource.loginAndDownload(userName, "secret", "12345", fromDate, toDate, rows, "PDF", referenceId);
    }

    @Test
    void downloadGivesTheFileTheStoreSentForTheReference() {
        // The date range covers FT3 and FT2, and five rows take in all the advices, so FT2 is
        // found.
        Result result = loginAndDownload("jane", "2024-02-01", "2024-03-31", "5", "FT2");

        assertEquals(null, result.getParamValueByName("dbpErrCode"));
        assertEquals("FT2", result.getParamValueByName("referenceId"));
        assertEquals("T2", result.getParamValueByName("transactionId"));
        assertArrayEquals("advice TRANSFER T2 SESSION=s-jane".getBytes(StandardCharsets.UTF_8),
                Base64.getDecoder().decode(result.getParamValueByName("file")));
        // One search, with no retry or second page.
        assertEquals(1, backend.calls("AutoFormJSON", "search").size());
        assertEquals("SESSION=s-jane", backend.calls("AutoFormJSON", "download").get(0).headers.get("cookie"));
    }

    @Test
    void failedLoginGivesErr20050WithoutSearching() {
        // A failed login gives 20050, and no search is made with a session it never got.
        assertEquals("20050", loginAndDownload("mallory", "", "", "", "FT2").getParamValueByName("dbpErrCode"));
        assertEquals(0, backend.calls("AutoFormJSON", "search").size());
    }

    @Test
    void noAdviceForTheReferenceGivesErr20051WithoutDownloading() {
        // out of the date range, beyond the number of rows, unknown to the store
        assertEquals("20051", loginAndDownload("jane", "2024-02-01", "", "", "FT1").getParamValueByName("dbpErrCode"));
        // The to-date falls before FT3's date.
        assertEquals("20051", loginAndDownload("jane", "", "2024-02-28", "", "FT3").getParamValueByName("dbpErrCode"));
        // Two rows keep the two newest advices, FT3 and FT2, so FT1 falls outside.
        assertEquals("20051", loginAndDownload("jane", "", "", "2", "FT1").getParamValueByName("dbpErrCode"));
        // FT9 is unknown to the store.
        assertEquals("20051", loginAndDownload("jane", "", "", "", "FT9").getParamValueByName("dbpErrCode"));
        // None of the four misses reaches the download.
        assertEquals(0, backend.calls("AutoFormJSON", "download").size());
    }
}
