/*
 * Runs an OriginationWorkItemHandler, registered under OriginationServiceTask, through a KIE
 * WorkItemManager against a TestBackend that answers a login path and service operations. The
 * tests cover fetching a claims token and sending it as authorization, keeping an unexpired token,
 * and how work-item parameters become the request body. They also cover failures that raise a
 * ProcessWorkItemHandlerException with RETRY strategy and set ErrorCode and ErrorResponse, and
 * reading a JWT expiry. Tokens are built by jwt with a chosen exp, so the expiry cases need no
 * real signing.
 */
package com.fendenor.infinity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.infinity.model.ConnectionConfig;
import com.fendenor.infinity.test.TestBackend;

import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.drools.core.impl.KnowledgeBaseFactory;
import org.drools.core.process.instance.WorkItemManager;
import org.drools.core.process.instance.impl.WorkItemImpl;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.kie.api.runtime.process.ProcessWorkItemHandlerException;
import org.kie.api.runtime.process.WorkItem;

class OriginationWorkItemHandlerTest {

    private static final String IDENTITY = "/authService/100000002/login";
    /**
     * Expires one hour after the test instance is built: current epoch seconds plus 3600.
     */
    private final String freshToken = jwt(System.currentTimeMillis() / 1000 + 3600);
    private TestBackend backend;
    private WorkItemManager manager;

    /**
     * Joins three parts with dots: a fixed header segment, the unpadded base64url of {"exp":exp},
     * and a literal sig segment. This gives the three-part shape the expiry reader parses.
     */
    static String jwt(long exp) {
        return "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"exp\":" + exp + "}").getBytes()) + ".sig";
    }

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        System.setProperty(ConnectionConfig.HOST_URL_SETTING, backend.url());
        // The login answers with the fresh token only when the user id, password and both app
        // headers match. Any mismatch gets mfcode Auth-4, so a handler sending wrong credentials
        // fails instead of passing.
        backend.onPath(IDENTITY, call -> call.json().getString("userid").equals("origination-user")
                && call.json().getString("password").equals("change-me")
                && "origination-app-key".equals(call.headers.get("x-kony-app-key"))
                && "origination-app-secret".equals(call.headers.get("x-kony-app-secret"))
                        ? "{\"claims_token\":{\"value\":\"" + freshToken + "\"}}" : "{\"mfcode\":\"Auth-4\"}");
        // Echoes applicationId from the body as partyCreatedFor so the test can see what was sent.
        backend.on("OriginationServices", "createParty", call -> "{\"opstatus\":0,\"httpStatusCode\":200,"
                + "\"partyCreatedFor\":\"" + call.json().optString("applicationId") + "\"}");
        manager = (WorkItemManager) KnowledgeBaseFactory.newKnowledgeBase().newKieSession().getWorkItemManager();
        manager.registerWorkItemHandler("OriginationServiceTask", new OriginationWorkItemHandler("Retail"));
    }

    @AfterEach
    void tearDown() {
        backend.close();
        System.clearProperty(ConnectionConfig.HOST_URL_SETTING);
    }

    /**
     * Reads alternating names and values: params("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws on the missing last value.
     */
    static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    private WorkItemImpl workItem(Object... namesAndValues) {
        WorkItemImpl workItem = new WorkItemImpl();
        workItem.setName("OriginationServiceTask");
        workItem.setParameters(params(namesAndValues));
        return workItem;
    }

    private WorkItemImpl run(Object... namesAndValues) {
        WorkItemImpl workItem = workItem(namesAndValues);
        // Executes synchronously, so the returned item already holds its state and results.
        manager.internalExecuteWorkItem(workItem);
        return workItem;
    }

    @Test
    void serviceIsCalledWithAClaimsTokenAndTheWorkItemCompletes() {
        WorkItemImpl workItem = run("ServiceName", "OriginationServices", "OperationName", "createParty",
                "ApplicationId", "APP-1", "PartyId", "P-7", "CIF", "C-3", "DigitalProfileId", "DP-2", "FormCode",
                "F-9", "RequestId", "R-5", "FacilityId", "FA-1", "DrawingId", "DR-4",
                "AdditionalParameters", Map.of("channel", "web"));

        assertEquals(WorkItem.COMPLETED, workItem.getState());
        assertEquals(freshToken, workItem.getResult("Authorization"));
        assertEquals("APP-1", new JSONObject((String) workItem.getResult("Result")).getString("partyCreatedFor"));
        TestBackend.Call call = backend.calls("OriginationServices", "createParty").get(0);
        assertEquals(freshToken, call.headers.get("x-kony-authorization"));
        // The body is expected to hold the AdditionalParameters entries at top level.
        // ApplicationId and PartyId appear both as given and with a lowercase first letter; CIF,
        // DigitalProfileId and FormCode appear only as given; RequestId, FacilityId and DrawingId
        // appear only lowercased. ServiceName and OperationName are not expected in the body.
        assertEquals(params("channel", "web", "ApplicationId", "APP-1", "applicationId", "APP-1", "PartyId", "P-7",
                "partyId", "P-7", "CIF", "C-3", "DigitalProfileId", "DP-2", "FormCode", "F-9", "requestId", "R-5",
                "facilityId", "FA-1", "drawingId", "DR-4"), call.json().toMap());
    }

    @Test
    void expiredAuthorizationIsReplacedCurrentOneKept() {
        // An Authorization that expired 60 seconds ago is expected to be swapped for a newly
        // fetched token.
        WorkItemImpl expired = run("ServiceName", "OriginationServices", "OperationName", "createParty",
                "Authorization", jwt(System.currentTimeMillis() / 1000 - 60));
        assertEquals(freshToken, expired.getResult("Authorization"));

        String current = jwt(System.currentTimeMillis() / 1000 + 600);
        // With ObjectName given, the call is expected on the
        // /services/data/v1/{object}/operations/{service}/{operation} path. The answer echoes the
        // authorization header it received.
        backend.onPath("/services/data/v1/Party/operations/PartyServices/getParty",
                call -> "{\"opstatus\":0,\"httpStatusCode\":200,\"auth\":\"" + call.headers.get("x-kony-authorization") + "\"}");
        WorkItemImpl kept = run("ObjectName", "Party", "ServiceName", "PartyServices", "OperationName",
                "getParty", "Authorization", current);
        assertEquals(current, kept.getResult("Authorization"));
        assertEquals(current, new JSONObject((String) kept.getResult("Result")).getString("auth"));
        // Only the expired token caused a login; the one with 600 seconds left was reused.
        assertEquals(1, backend.calls().stream().filter(call -> call.path.equals(IDENTITY)).count());
    }

    private WorkItemImpl failing(String errorProcess, Object... namesAndValues) {
        WorkItemImpl workItem = workItem(namesAndValues);
        ProcessWorkItemHandlerException e = assertThrows(ProcessWorkItemHandlerException.class,
                () -> manager.internalExecuteWorkItem(workItem));
        assertEquals(errorProcess, e.getProcessId());
        // Every failure is expected with RETRY and with the work item left not completed.
        assertEquals(ProcessWorkItemHandlerException.HandlingStrategy.RETRY, e.getStrategy());
        assertTrue(workItem.getState() != WorkItem.COMPLETED);
        return workItem;
    }

    @Test
    void failuresRaiseTheErrorProcessWithCodeAndResponse() {
        // A non-zero opstatus with a dbpErrCode is expected to fail, with that code as ErrorCode
        // and the whole response as ErrorResponse.
        backend.on("OriginationServices", "rejected", call -> "{\"opstatus\":8009,\"httpStatusCode\":200,"
                + "\"dbpErrCode\":\"20001\",\"dbpErrMsg\":\"Party " + call.json().getString("partyId") + " unknown\"}");
        WorkItemImpl rejected = failing("OriginationErrorHandling", "ServiceName", "OriginationServices",
                "OperationName", "rejected", "PartyId", "P-7");
        assertEquals("20001", rejected.getParameter("ErrorCode"));
        assertEquals("Party P-7 unknown", new JSONObject((String) rejected.getParameter("ErrorResponse")).getString("dbpErrMsg"));

        // The HTTP status of the answer is taken from the status field of the request, which is
        // set through AdditionalParameters.
        backend.on("OriginationServices", "down", call -> {
            call.status = call.json().getInt("status");
            return "{}";
        });
        // Each of the four 5xx answers must fail with RH-005 under the process named by
        // ErrorProcess, and all four must finish within ten seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int status : new int[] { 503, 500, 502, 503 }) {
                WorkItemImpl down = failing("PartyErrors", "ServiceName", "OriginationServices", "OperationName",
                        "down", "ErrorProcess", "PartyErrors", "AdditionalParameters", Map.of("status", status));
                assertEquals("RH-005", down.getParameter("ErrorCode"));
            }
        });
        // Four calls for four runs: the handler makes one attempt per run.
        assertEquals(4, backend.calls("OriginationServices", "down").size());

        // Neither ObjectName nor ServiceName is given, so RH-001 is expected under the default
        // OriginationErrorHandling process.
        WorkItemImpl unnamed = failing("OriginationErrorHandling", "OperationName", "createParty");
        assertEquals("RH-001", unnamed.getParameter("ErrorCode"));
        assertEquals("Object or Service name is not provided", unnamed.getParameter("ErrorResponse"));

        // A failed login is expected to surface its mfcode as ErrorCode without ever calling the
        // service.
        backend.onPath(IDENTITY, call -> "{\"mfcode\":\"Auth-6\",\"message\":\"Locked\"}");
        WorkItemImpl noToken = failing("OriginationErrorHandling", "ServiceName", "OriginationServices",
                "OperationName", "createParty");
        assertEquals("Auth-6", noToken.getParameter("ErrorCode"));
        assertEquals(0, backend.calls("OriginationServices", "createParty").size());
    }

    @Test
    void tokenExpiryIsReadAndAMalformedTokenGivesNull() {
        // exp is in seconds and the Date is in milliseconds, so 1700000000 becomes 1700000000000.
        assertEquals(new Date(1700000000000L), WorkItemUtils.getJWTExpirationTime(jwt(1700000000L)));
        // A string without the token shape gives null rather than an exception.
        assertNull(WorkItemUtils.getJWTExpirationTime("not-a-jwt"));
    }
}
