/*
 * Checks that an OriginationTaskListener added to a TaskEventSupport turns each task lifecycle
 * event into one pushTaskEvent call on the OriginationEvents service of a local TestBackend. It
 * also checks that an exited task only records the identity provider's user. Before each test the
 * host URL system property is pointed at the backend; after it, the backend is closed and the
 * property cleared so later tests do not inherit it. Tasks come from a helper that builds them
 * with the KIE task model factory.
 */
package com.fendenor.infinity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendenor.infinity.model.ConnectionConfig;
import com.fendenor.infinity.test.TestBackend;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.core.impl.EnvironmentFactory;
import org.jbpm.services.task.commands.TaskContext;
import org.jbpm.services.task.events.TaskEventSupport;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.kie.api.runtime.Environment;
import org.kie.internal.identity.IdentityProvider;
import org.kie.internal.task.api.TaskModelProvider;
import org.kie.internal.task.api.model.InternalTask;
import org.kie.internal.task.api.model.InternalTaskData;

class OriginationTaskListenerTest {

    private TestBackend backend;
    /**
     * JUnit builds a fresh instance per test method, so each test gets its own event support,
     * environment and context, and the listener is added once per test.
     */
    private final TaskEventSupport events = new TaskEventSupport();
    private final Environment environment = EnvironmentFactory.newEnvironment();
    private final TaskContext context = new TaskContext(null, environment, events);

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Every push is answered with opstatus 0, so the listener sees each post succeed.
        backend.on("OriginationEvents", "pushTaskEvent", call -> "{\"opstatus\":0}");
        // Set before any event fires so the listener's calls reach the test backend.
        System.setProperty(ConnectionConfig.HOST_URL_SETTING, backend.url());
        events.addEventListener(new OriginationTaskListener());
    }

    @AfterEach
    void tearDown() {
        backend.close();
        System.clearProperty(ConnectionConfig.HOST_URL_SETTING);
    }

    private InternalTask task(long id, String name, Map<String, Object> inputs) {
        InternalTask task = (InternalTask) TaskModelProvider.getFactory().newTask();
        InternalTaskData data = (InternalTaskData) TaskModelProvider.getFactory().newTaskData();
        // Copied into a HashMap because Map.of inputs are immutable; output variables start as an
        // empty map.
        data.setTaskInputVariables(new HashMap<>(inputs));
        data.setTaskOutputVariables(new HashMap<>());
        task.setTaskData(data);
        task.setId(id);
        task.setName(name);
        return task;
    }

    @Test
    void taskEventsArePostedToTheEventService() {
        events.fireAfterTaskActivated(task(1, "Review", Map.of("ApplicationId", "APP-1")), context);
        events.fireAfterTaskClaimed(task(2, "Verify", Map.of("requestId", "R-2", "application", "Retail")), context);
        events.fireAfterTaskStarted(task(3, "Approve", Map.of("ApplicationId", "APP-3")), context);
        events.fireAfterTaskCompleted(task(4, "Sign", Map.of("requestId", "R-4", "application", "SME")), context);
        events.fireBeforeTaskSkipped(task(5, "Scan", Map.of("ApplicationId", "APP-5")), context);

        List<TestBackend.Call> calls = backend.calls("OriginationEvents", "pushTaskEvent");
        // Each row holds the event type, the subject (the task name), the id and the expected
        // context. ApplicationId inputs are expected as applicationId. Rows 2 and 4 differ only in
        // the application input: with Retail the requestId is expected in the context, with SME
        // the context is expected empty.
        String[][] expected = { { "TASK_ACTIVATED", "Review", "1", "{\"applicationId\":\"APP-1\"}" },
                { "TASK_CLAIMED", "Verify", "2", "{\"requestId\":\"R-2\"}" },
                { "TASK_STARTED", "Approve", "3", "{\"applicationId\":\"APP-3\"}" },
                { "TASK_COMPLETED", "Sign", "4", "{}" },
                { "TASK_SKIPPED", "Scan", "5", "{\"applicationId\":\"APP-5\"}" } };
        // Five events must give exactly five calls, one per event and in firing order.
        assertEquals(expected.length, calls.size());
        for (int i = 0; i < expected.length; i++) {
            JSONObject body = calls.get(i).json().getJSONObject("body");
            assertEquals(expected[i][0], body.getString("eventType"));
            assertEquals(expected[i][1], body.getString("subject"));
            assertEquals(expected[i][2], body.get("id").toString());
            assertEquals("onboarding", body.getString("entityDefinitionCode"));
            // Comparing as maps ignores key order in the posted context.
            assertEquals(new JSONObject(expected[i][3]).toMap(), calls.get(i).json().getJSONObject("context").toMap());
            // The header is Basic followed by the Base64 of the app key and secret joined by a
            // colon.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("origination-app-key:origination-app-secret".getBytes()),
                    calls.get(i).headers.get("x-kony-authorization"));
        }
    }

    @Test
    void exitedTaskTakesTheUserOfTheIdentityProvider() {
        // The context's user id is expected to come from this provider, registered under the
        // interface's class name.
        environment.set(IdentityProvider.class.getName(), new IdentityProvider() {
            public String getName() {
                return "jane.doe";
            }

            public List<String> getRoles() {
                return List.of();
            }

            public boolean hasRole(String role) {
                return false;
            }
        });

        events.fireBeforeTaskExited(task(6, "Review", Map.of()), context);

        assertEquals("jane.doe", context.getUserId());
        // No call of any kind is expected for an exited task.
        assertEquals(0, backend.calls().size());
    }
}
