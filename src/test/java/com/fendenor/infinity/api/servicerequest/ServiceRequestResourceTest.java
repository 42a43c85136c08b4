/*
 * Exercises ServiceRequestResource, taken from DBPAPIAbstractFactoryImpl after
 * ServiceRequestCustomResourcesServlet.init, against a TestBackend. The backend answers the
 * backend certificate store, the template lookups, the ServiceRequestJSON operations and the order
 * command operations. Each test calls one resource method and checks the Result fields, the error
 * code on refused input, and the bodies and headers the backend received. setUp also seeds the
 * shared Fabric cache, and tearDown clears the deployment system properties that one test sets.
 */
package com.fendenor.infinity.api.servicerequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.resource.api.ServiceRequestResource;
import com.fendenor.infinity.api.servicerequest.servlet.ServiceRequestCustomResourcesServlet;
import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.dataobject.Result;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceRequestResourceTest {

    private static final String MS = "ServiceRequestJSON";
    /**
     * Order command operations are answered under the service name OrderIngester declares, so
     * these calls follow that constant.
     */
    private static final String CMD = OrderIngester.ORDER_COMMANDS_SERVICE;
    private static final String TOKEN = "Bearer user-1";
    private static final String LE = "GB0010001";

    private TestBackend backend;
    private ServiceRequestResource resource;

    /** The template of subtype BOOK is real-time; of any other subtype it is not. */
    private static String template(TestBackend.Call call) {
        // Requires accountId and leaves, with leaves matching one or more digits. The endpoint
        // names are the command operations answered in setUp.
        return "{\"serviceReqConfig\":[{\"type\":\"CHEQUE\",\"subType\":\"BOOK\",\"requestConfigId\":\"CFG1\",\"realTime\":"
                + call.body.contains("BOOK") + ",\"endPointCommandName\":\"createChequeBook\",\"updateEndPoint\":"
                + "\"updateChequeBook\",\"cancelEndPoint\":\"cancelChequeBook\",\"requestAttribute\":{\"required\":"
                + "[\"accountId\",\"leaves\"],\"properties\":{\"leaves\":{\"type\":\"string\",\"pattern\":\"\\\\d+\"}}}}]}";
    }

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Only a lookup whose body filters on T24 finds a certificate; any other name finds none.
        backend.on("dbpRbLocalServicesdb", "dbxdb_backendcertificate_get", c -> c.body.contains("eq T24")
                ? "{\"backendcertificate\":[{\"BackendName\":\"T24\",\"CertPublicKey\":\"PUB-T24\",\"JWSAlgorithm\":\"RS256\",\"id\":\"7\"}]}"
                : "{\"backendcertificate\":[]}");
        backend.on("dbpRbLocalServicesdb", "dbxdb_backendcertificate_create", c -> "{\"backendcertificate\":[]}");
        backend.on("ServiceRequestJavaService", "getTemplateDetails", ServiceRequestResourceTest::template);
        // Replacing false with true makes every template from ServiceRequestJSON real-time,
        // whatever the subtype.
        backend.on(MS, "getTemplateDetails", c -> template(c).replace("false", "true"));
        // A body containing FAIL gets an errmsg answer. Otherwise the order id is SR- followed by
        // the partyId sent, for example SR-P1.
        backend.on(MS, "createOrder", c -> c.body.contains("FAIL") ? "{\"errmsg\":\"Account blocked\",\"message\":\"x\"}"
                : "{\"id\":\"SR-" + c.json().getString("partyId") + "\",\"status\":\"Pending\",\"message\":\"Created\",\"code\":\"0\"}");
        // SR404 finds nothing. Any other id finds one CHEQUE BOOK request with actionPerformed
        // UPDATE and 50 stored leaves.
        backend.on(MS, "getSRDetailsByIDs", c -> c.body.contains("SR404") ? "{\"serviceReqs\":[]}"
                : "{\"serviceReqs\":[{\"id\":\"" + c.json().getString("serviceRequestIds") + "\",\"type\":\"CHEQUE\",\"subType\":"
                        + "\"BOOK\",\"accountId\":\"ACC1\",\"partyId\":\"P1\",\"actionPerformed\":\"UPDATE\","
                        + "\"serviceReqRequestIn\":{\"accountId\":\"ACC1\",\"leaves\":\"50\"}}]}");
        for (String op : List.of("createChequeBook", "updateChequeBook")) {
            // Each answer is Completed and echoes the operation name and body in additionalInfo;
            // each lambda keeps its own op.
            backend.on(CMD, op, c -> new JSONObject().put("status", "Completed").put("additionalInfo", op + " " + c.body).toString());
        }
        CacheImpl.FABRIC_CACHE.getCache().add("T24", "", -1); // expires a T24 certificate another test cached
        // The entry is keyed by the auth-1 argument the tests pass; real-time commands are
        // expected to carry its value, not TOKEN.
        CacheImpl.FABRIC_CACHE.getCache().add("auth-1", "Bearer cached-1", 60000);
        // init runs before the resource is fetched; the first test expects it to have stored the
        // T24 key under a new backend name.
        new ServiceRequestCustomResourcesServlet().init();
        resource = DBPAPIAbstractFactoryImpl.getResource(ServiceRequestResource.class);
    }

    @AfterEach
    void tearDown() {
        backend.close();
        System.clearProperty("SERVICE_REQUEST_DEPLOYMENT_PLATFORM");
        System.clearProperty("SERVICE_REQUEST_AUTHORIZATION_KEY");
    }

    private TestBackend.Call last(String service, String op) {
        List<TestBackend.Call> calls = backend.calls(service, op);
        // Throws if the operation was never called, which fails the test.
        return calls.get(calls.size() - 1);
    }

    @Test
    void initRegistersTheT24CertificateAsServiceRequestMs() {
        assertNotNull(resource);
        JSONObject created = last("dbpRbLocalServicesdb", "dbxdb_backendcertificate_create").json();
        // The stored record is expected under SERVICEREQUESTMS but with the public key found for
        // T24.
        assertEquals("SERVICEREQUESTMS", created.getString("BackendName"));
        assertEquals("PUB-T24", created.getString("CertPublicKey"));
    }

    @Test
    void nonRealTimeCreateGivesTheMicroservicesOrder() {
        // With the azure platform, the authorization key is expected in the x-functions-key
        // header.
        System.setProperty("SERVICE_REQUEST_DEPLOYMENT_PLATFORM", "azure");
        System.setProperty("SERVICE_REQUEST_AUTHORIZATION_KEY", "fkey");
        // Subtype LATER is expected to be handled as not real-time: the order goes to
        // ServiceRequestJSON and no command runs.
        Result r = resource.createOrder("P1", "ACC1", "CHEQUE", "{'accountId':'ACC1','leaves':'25'}", "LATER", "auth-1",
                TOKEN, null, LE);

        assertEquals("SR-P1", r.getParamValueByName("orderId"));
        assertEquals("Pending", r.getParamValueByName("status"));
        TestBackend.Call call = last(MS, "createOrder");
        assertEquals("CFG1", call.json().getString("serviceReqConfId"));
        assertEquals("ACC1", new JSONObject(call.json().getString("requestBody")).getString("accountId"));
        // A null signatory argument is expected as the string false.
        assertEquals("false", call.json().getString("signatoryApprovalRequired"));
        assertEquals(TOKEN, call.headers.get("authorization"));
        assertEquals("fkey", call.headers.get("x-functions-key"));
        assertEquals(LE, call.headers.get("companyid"));
        assertTrue(backend.calls(CMD, "createChequeBook").isEmpty());
    }

    @Test
    void realTimeCreateRunsTheCommandAndGivesItsStatus() {
        Result r = resource.createOrder("P1", "ACC1", "CHEQUE", "{'accountId':'ACC1','leaves':'25'}", "BOOK", "auth-1",
                TOKEN, "false", LE);

        assertEquals("SR-P1", r.getParamValueByName("orderId"));
        // Status Completed comes from the command answer, not from the Pending status of
        // createOrder.
        assertEquals("Completed", r.getParamValueByName("status"));
        TestBackend.Call command = last(CMD, "createChequeBook");
        // The body's leaves value is expected under numberOfLeaves in the command.
        assertEquals("25", command.json().getString("numberOfLeaves"));
        assertEquals("Bearer cached-1", command.headers.get("authorization"));
        assertTrue(r.getParamValueByName("additionalInfo").contains("numberOfLeaves"));
    }

    @Test
    void bodyBreakingTheTemplateRulesIsRefused() {
        // Missing leaves gives 20001, and non-digit leaves gives 20048 naming the field; neither
        // reaches createOrder.
        assertEquals("20001", resource.createOrder("P1", "ACC1", "CHEQUE", "{'accountId':'ACC1'}", "BOOK", "auth-1",
                TOKEN, null, LE).getParamValueByName("dbpErrCode"));
        Result r = resource.createOrder("P1", "ACC1", "CHEQUE", "{'accountId':'ACC1','leaves':'ten'}", "BOOK", "auth-1",
                TOKEN, null, LE);
        assertEquals("20048", r.getParamValueByName("dbpErrCode"));
        assertTrue(r.getParamValueByName("dbpErrMsg").contains("leaves"));
        assertTrue(backend.calls(MS, "createOrder").isEmpty());
    }

    @Test
    void templatesComeFromTheMicroservice() {
        Result r = resource.getTemplateDetails("CHEQUE", "BOOK", TOKEN, LE);

        assertEquals("CFG1", r.getDatasetById("serviceReqConfig").getAllRecords().get(0).getParamValueByName("requestConfigId"));
        // The subtype travels in queryParams as subType=BOOK.
        assertTrue(last(MS, "getTemplateDetails").json().getString("queryParams").contains("subType=BOOK"));
    }

    @Test
    void listByPartyPassesTheFilters() {
        backend.on(MS, "getOrderDetails", c -> "{\"serviceReqs\":[{\"partyId\":\"" + c.json().getString("partyId") + "\"}]}");
        // The query is expected to carry the account, type and page size given here.
        Result r = resource.getOrderDetails("P1", "ACC1", null, "CHEQUE", null, null, null, "1", "10", TOKEN, LE);

        assertEquals("P1", r.getDatasetById("serviceReqs").getAllRecords().get(0).getParamValueByName("partyId"));
        String query = last(MS, "getOrderDetails").json().getString("queryParams");
        assertTrue(query.contains("account=ACC1") && query.contains("pageSize=10") && query.contains("type=CHEQUE"));
    }

    @Test
    void searchByCriteriaNeedsOneCriterion() {
        // With every criterion null, the call is refused with 20935.
        assertEquals("20935", resource.getSRDetailsBasedOnCriteria(null, null, null, null, null, null, null, "1", "10",
                TOKEN, LE).getParamValueByName("dbpErrCode"));
        backend.on(MS, "getSRDetailsBasedOnCriteria", c -> "{\"serviceReqs\":[{\"q\":\"" + c.json().getString("queryParams") + "\"}]}");
        // Account and status alone are enough, and both are expected in the query.
        Result r = resource.getSRDetailsBasedOnCriteria(null, "ACC1", null, null, "Pending", null, null, null, null, TOKEN, LE);

        String q = r.getDatasetById("serviceReqs").getAllRecords().get(0).getParamValueByName("q");
        assertTrue(q.contains("accountId=ACC1") && q.contains("status=Pending"));
    }

    @Test
    void detailsByIdsAndHistory() {
        Result r = resource.getSRdetailsForID("P1", "SR7", TOKEN, LE);
        assertEquals("SR7", r.getDatasetById("serviceReqs").getAllRecords().get(0).getParamValueByName("id"));

        backend.on(MS, "getHistorySR", c -> "{\"history\":[{\"id\":\"" + c.json().getString("serviceRequestId") + "\"}]}");
        r = resource.getHistorySR("SR7", "2", TOKEN, LE);
        assertEquals("SR7", r.getDatasetById("history").getAllRecords().get(0).getParamValueByName("id"));
        // The version argument is expected as the whole query, version=2.
        assertEquals("version=2", last(MS, "getHistorySR").json().getString("queryParams"));
    }

    @Test
    void approvalRunsTheAwaitedActionsCommandAndRejectWithdrawReachTheMicroservice() {
        backend.on(MS, "approveSR", c -> "{\"status\":\"Approved\",\"signatoryAction\":\"APPROVED\",\"requestId\":\""
                + c.json().getString("serviceRequestId") + "\"}");
        // Approval is expected to replay the stored UPDATE with its 50 leaves through
        // updateChequeBook, and a null comment is sent as a dash.
        Result r = resource.approveSR("P1", "SR7", "true", null, "auth-1", TOKEN, LE);

        assertEquals("Completed", r.getParamValueByName("status"));
        assertEquals("50", last(CMD, "updateChequeBook").json().getString("leaves"));
        assertEquals("-", last(MS, "approveSR").json().getString("comments"));

        for (String op : List.of("rejectSR", "withdrawSR")) {
            backend.on(MS, op, c -> "{\"status\":\"Success\",\"message\":\"" + op + " " + c.json().getString("comments") + "\"}");
        }
        assertEquals("rejectSR wrong", resource.rejectSR("P1", "SR7", "wrong", TOKEN, LE).getParamValueByName("message"));
        // An empty comment is sent as a dash as well, while a real comment passes through
        // unchanged.
        assertEquals("withdrawSR -", resource.withdrawSR("P1", "SR7", "", TOKEN, LE).getParamValueByName("message"));
    }

    @Test
    void realTimeUpdateRunsTheUpdateCommandAndCancelOfAnUnknownSrGivesErr20049() {
        backend.on(MS, "updateSR", c -> "{\"id\":\"SR7\",\"status\":\"Update Initiated\",\"backendMessage\":\"Updated\"}");
        // The new body's 75 leaves reach updateChequeBook, and the Result's status comes from the
        // command rather than the Update Initiated answer.
        Result r = resource.updateSR("SR7", "auth-1", "{'accountId':'ACC1','leaves':'75'}", null, TOKEN, LE);

        assertEquals("Completed", r.getParamValueByName("status"));
        assertEquals("SR7", r.getParamValueByName("orderId"));
        assertEquals("75", last(CMD, "updateChequeBook").json().getString("leaves"));

        // An id with no stored request gives 20049, and cancelSR is never called.
        assertEquals("20049", resource.cancelSR("SR404", "auth-1", "{}", null, TOKEN, LE).getParamValueByName("dbpErrCode"));
        assertTrue(backend.calls(MS, "cancelSR").isEmpty());
    }

    @Test
    void statusTriggerSendsTheStatusesAsAJsonCollection() {
        backend.on(MS, "triggerForStatus", c -> new JSONObject().put("statusMessage", "Triggered " + c.json().getString("status")).toString());
        Result r = resource.triggerForStatus(null, null, "CHEQUE", "Pending,Failed", "BOOK", "auth-1", TOKEN, LE);

        // The comma list is expected to arrive as quoted items joined by a comma and space:
        // Pending,Failed becomes "Pending", "Failed".
        assertEquals("Triggered \"Pending\", \"Failed\"", r.getParamValueByName("statusMessage"));
    }

    @Test
    void sharedErrorPaths() {
        // A blank partyId gives 20001, and a blank token gives 20055.
        assertEquals("20001", resource.createOrder(" ", "ACC1", "CHEQUE", "{}", "BOOK", "auth-1", TOKEN, null, LE)
                .getParamValueByName("dbpErrCode"));
        assertEquals("20055", resource.getTemplateDetails("CHEQUE", "BOOK", " ", LE).getParamValueByName("dbpErrCode"));
        backend.on(MS, "rejectSR", c -> "{\"errmsg\":\"Request locked\",\"message\":\"Try later\"}");
        Result r = resource.rejectSR("P1", "SR7", null, TOKEN, LE);
        // An errmsg answer from ServiceRequestJSON becomes 20048, with the errmsg text in
        // dbpErrMsg.
        assertEquals("20048", r.getParamValueByName("dbpErrCode"));
        assertTrue(r.getParamValueByName("dbpErrMsg").contains("Request locked"));

        // Text that is not an order yields an error message and no status instead of throwing.
        assertNotNull(new OrderIngester().processData("not an order", "kafka").getErrorMessage());
        assertNull(new OrderIngester().processData("not an order", "kafka").getStatus());
    }
}
