/*
 * Turns task lifecycle callbacks into HTTP notifications. When a task is activated, claimed,
 * started or completed, or is about to be skipped, the handler builds a JSON payload. The
 * payload's context holds an application or request id taken from the task's input variables, and
 * its body holds the event type, task name and task id. Each payload is posted synchronously to
 * one endpoint, and the URL and credentials for that endpoint are derived once per instance from
 * the "Retail" connection config. These five handlers catch and log their own errors, so a failed
 * notification never propagates to the task operation. The exit handler copies an identity
 * provider's name into the task context's user id, and the remaining callbacks are empty.
 */
package com.fendenor.infinity;

import com.google.gson.JsonObject;
import com.fendenor.infinity.model.ConnectionConfig;

import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.kie.api.task.TaskContext;
import org.kie.api.task.TaskEvent;
import org.kie.api.task.TaskLifeCycleEventListener;
import org.kie.api.task.model.Task;
import org.kie.api.task.model.TaskData;
import org.kie.internal.identity.IdentityProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OriginationTaskListener implements TaskLifeCycleEventListener {

	private static final Logger logger = LoggerFactory.getLogger(OriginationTaskListener.class);

	/**
	 * Field initializers run in textual order, so this must stay above client: getHttpClient reads
	 * it while client is being initialized.
	 */
	private PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();

	/**
	 * Loaded once per listener instance. endpointUrl and authorization are computed from it during
	 * field initialization, so it must be declared before them.
	 */
	private ConnectionConfig config = ConnectionConfig.getConfig("Retail");
	private CloseableHttpClient client = getHttpClient();
	/**
	 * With a null objectName, constructUrl takes the service form. For example, host "h", service
	 * "Ev" and operation "push" give "h/services/Ev/push".
	 */
	private String endpointUrl = constructUrl(config.getHostUrl(), null, config.getEventServiceName(),
			config.getEventOperationName());
	/**
	 * Encodes "appKey:appSecret" with the platform default charset. For example, key "k" and
	 * secret "s" give "k:s", and the header value becomes "Basic azpz".
	 */
	private String authorization = "Basic "
			+ Base64.getEncoder().encodeToString((config.getAppKey() + ":" + config.getAppSecret()).getBytes());

	private CloseableHttpClient getHttpClient() {

		// An empty builder, so every timeout and request setting keeps the library default.
		RequestConfig reqConfig = RequestConfig.custom().build();

		return HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(reqConfig).build();
	}

	/**
	 * Posts the payload as a JSON body with the given authorization header, then reads the
	 * response body fully and logs it at debug level. Nothing is returned, and any Throwable is
	 * logged rather than rethrown, so a caller cannot tell whether delivery succeeded.
	 */
	protected void invokeService(String url, String authorization, String payload) {

		logger.trace("Invoking fabric service at : " + url);

		HttpEntity requestEntity = new StringEntity(payload, ContentType.APPLICATION_JSON);

		HttpUriRequest request = RequestBuilder.post().setUri(url)
				.setHeader("X-Kony-Authorization", authorization).setEntity(requestEntity).build();

		try {
			CloseableHttpResponse response = client.execute(request);
			// EntityUtils.toString consumes the whole entity, so the response content is read to
			// the end before it is logged.
			String fabricResponse = EntityUtils.toString(response.getEntity());
			logger.debug("[OriginationTaskListener] Response from fabric : " + fabricResponse);
		} catch (Throwable cause) {
			logger.error("Error occured while invoking fabric service : " + cause.getLocalizedMessage());
		}
	}

	/**
	 * Both null and "" count as empty here and select the service form. Otherwise the data form is
	 * used, so object "Loan", service "S" and operation "get" give
	 * "hostUrl/services/data/v1/Loan/operations/S/get".
	 */
	protected String constructUrl(String hostUrl, String objectName, String serviceName, String operationName) {
		if (StringUtils.isEmpty(objectName)) {
			return hostUrl + "/services/" + serviceName + "/" + operationName;
		} else {
			return hostUrl + "/services/data/v1/" + objectName + "/operations/" + serviceName + "/"
					+ operationName;
		}
	}

	@Override
	public void beforeTaskActivatedEvent(TaskEvent event) {
	}

	@Override
	public void beforeTaskClaimedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskSkippedEvent(TaskEvent event) {

		try {

			// Loads the task's variables before they are read below, so that the input variable
			// map is populated.
			event.getTaskContext().loadTaskVariables(event.getTask());
			Task task = event.getTask();

			TaskData taskData = event.getTask().getTaskData();
			Map<String, Object> inputVariables = taskData.getTaskInputVariables();
			JsonObject context = new JsonObject();
			// ApplicationId takes precedence. requestId is used only when no ApplicationId exists
			// and "application" equals "Retail" ignoring case; in every other case context stays
			// an empty object. A non-String value makes the cast throw, and the catch below then
			// skips the notification.
			if ((String) inputVariables.get("ApplicationId") != null) {

				context.addProperty("applicationId", (String) inputVariables.get("ApplicationId"));
			} else if ((String) inputVariables.get("requestId") != null) {

				String applicationType = (String) inputVariables.get("application");
				if (applicationType != null && applicationType.equalsIgnoreCase("Retail")) {

					context.addProperty("requestId", (String) inputVariables.get("requestId"));
				}
			}

			// The body layout is the same in every handler except eventType, and here that is
			// "TASK_SKIPPED". id is the task's numeric id, and Gson serializes it as a JSON
			// number.
			JsonObject body = new JsonObject();
			body.addProperty("entityDefinitionCode", "onboarding");
			body.addProperty("eventType", "TASK_SKIPPED");
			body.addProperty("entityItemDefinitionName", "MetaData");
			body.addProperty("name", "MetaData");
			body.addProperty("subject", task.getName());
			body.addProperty("id", task.getId());
			JsonObject payload = new JsonObject();
			payload.add("context", context);
			payload.add("body", body);

			System.out.println("[TASK_SKIPPED] event fired with input : " + payload.toString());
			// Runs on the thread that fired the event, so this callback returns only after the
			// HTTP call finishes or fails.
			invokeService(endpointUrl, authorization, payload.toString());

		} catch (Exception e) {
			logger.error("Error in beforeTaskSkippedEvent : " + e);
		}

	}

	@Override
	public void beforeTaskStartedEvent(TaskEvent event) {
		// User starts working
	}

	@Override
	public void beforeTaskStoppedEvent(TaskEvent event) {
		// User stops working
	}

	@Override
	public void beforeTaskCompletedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskFailedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskAddedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskExitedEvent(TaskEvent event) {
		// Set the context user id from the identity provider, if one is available

		TaskContext context = event.getTaskContext();
		// Only the internal context type exposes get and setUserId, so any other context
		// implementation is left untouched.
		if (context instanceof org.kie.internal.task.api.TaskContext){
			org.kie.internal.task.api.TaskContext taskContext = (org.kie.internal.task.api.TaskContext) context;
			// Looked up under the provider interface's fully qualified name. The user id changes
			// only if the stored object actually implements IdentityProvider; if nothing is
			// stored, the null fails the instanceof check and nothing happens.
			Object identityProvider = taskContext.get("org.kie.internal.identity.IdentityProvider");
			if (identityProvider instanceof IdentityProvider) {
				String userId = ((IdentityProvider) identityProvider).getName();
				taskContext.setUserId(userId);
				System.out.println("Context userid in event: "+event.getTaskContext().getUserId());
			}
		}
	}

	@Override
	public void beforeTaskReleasedEvent(TaskEvent event) {
		// Releasing ownership of a task

	}

	@Override
	public void beforeTaskResumedEvent(TaskEvent event) {
		// User returns from a previous break

	}

	@Override
	public void beforeTaskSuspendedEvent(TaskEvent event) {
		// User paused this task (take a break)

	}

	@Override
	public void beforeTaskForwardedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskDelegatedEvent(TaskEvent event) {

	}

	@Override
	public void beforeTaskNominatedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskActivatedEvent(TaskEvent event) {
		// Unlike the other notifying handlers, this one does not call loadTaskVariables, so it
		// reads whatever input variables the task data already holds.
		try {
			TaskData taskData = event.getTask().getTaskData();
			Task task = event.getTask();
			Map<String, Object> inputVariables = taskData.getTaskInputVariables();
			JsonObject context = new JsonObject();
			// Context selection follows the same precedence as in beforeTaskSkippedEvent:
			// ApplicationId first, then requestId, but only for a "Retail" application.
			if ((String) inputVariables.get("ApplicationId") != null) {

				context.addProperty("applicationId", (String) inputVariables.get("ApplicationId"));
			} else if ((String) inputVariables.get("requestId") != null) {

				String applicationType = (String) inputVariables.get("application");
				if (applicationType != null && applicationType.equalsIgnoreCase("Retail")) {

					context.addProperty("requestId", (String) inputVariables.get("requestId"));
				}
			}

			JsonObject body = new JsonObject();
			body.addProperty("entityDefinitionCode", "onboarding");
			body.addProperty("eventType", "TASK_ACTIVATED");
			body.addProperty("entityItemDefinitionName", "MetaData");
			body.addProperty("name", "MetaData");
			body.addProperty("subject", task.getName());
			body.addProperty("id", task.getId());
			JsonObject payload = new JsonObject();
			payload.add("context", context);
			payload.add("body", body);

			System.out.println("[TASK_ACTIVATED] event fired with input : " + payload.toString());
			// The payload is sent with eventType "TASK_ACTIVATED". A failed post is logged inside
			// invokeService, and an error while building the payload is caught below, so neither
			// affects activation.
			invokeService(endpointUrl, authorization, payload.toString());

		} catch (Exception e) {

			logger.error("Error in afterTaskActivatedEvent : " + e);
		}

	}

	@Override
	public void afterTaskClaimedEvent(TaskEvent event) {

		try {

			// The variables are loaded first so that the claim notification carries the same
			// context ids as the other events.
			event.getTaskContext().loadTaskVariables(event.getTask());
			Task task = event.getTask();

			TaskData taskData = event.getTask().getTaskData();
			Map<String, Object> inputVariables = taskData.getTaskInputVariables();
			JsonObject context = new JsonObject();
			if ((String) inputVariables.get("ApplicationId") != null) {

				context.addProperty("applicationId", (String) inputVariables.get("ApplicationId"));
			} else if ((String) inputVariables.get("requestId") != null) {

				String applicationType = (String) inputVariables.get("application");
				if (applicationType != null && applicationType.equalsIgnoreCase("Retail")) {

					context.addProperty("requestId", (String) inputVariables.get("requestId"));
				}
			}

			JsonObject body = new JsonObject();
			body.addProperty("entityDefinitionCode", "onboarding");
			// The eventType is "TASK_CLAIMED", and the other body fields match the rest of the
			// handlers.
			body.addProperty("eventType", "TASK_CLAIMED");
			body.addProperty("entityItemDefinitionName", "MetaData");
			body.addProperty("name", "MetaData");
			body.addProperty("subject", task.getName());
			body.addProperty("id", task.getId());
			JsonObject payload = new JsonObject();
			payload.add("context", context);
			payload.add("body", body);

			System.out.println("[TASK_CLAIMED] event fired with input : " + payload.toString());
			invokeService(endpointUrl, authorization, payload.toString());

		} catch (Exception e) {
			logger.error("Error in afterTaskClaimedEvent : " + e);
		}
	}

	@Override
	public void afterTaskSkippedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskStartedEvent(TaskEvent event) {

		try {

			// The variables are loaded before the input map is read, just as in the claim and skip
			// handlers.
			event.getTaskContext().loadTaskVariables(event.getTask());
			Task task = event.getTask();

			TaskData taskData = event.getTask().getTaskData();
			Map<String, Object> inputVariables = taskData.getTaskInputVariables();
			JsonObject context = new JsonObject();
			if ((String) inputVariables.get("ApplicationId") != null) {

				context.addProperty("applicationId", (String) inputVariables.get("ApplicationId"));
			} else if ((String) inputVariables.get("requestId") != null) {

				String applicationType = (String) inputVariables.get("application");
				if (applicationType != null && applicationType.equalsIgnoreCase("Retail")) {

					context.addProperty("requestId", (String) inputVariables.get("requestId"));
				}
			}

			JsonObject body = new JsonObject();
			body.addProperty("entityDefinitionCode", "onboarding");
			// The eventType is "TASK_STARTED", and this handler runs after the start has happened.
			body.addProperty("eventType", "TASK_STARTED");
			body.addProperty("entityItemDefinitionName", "MetaData");
			body.addProperty("name", "MetaData");
			body.addProperty("subject", task.getName());
			body.addProperty("id", task.getId());
			JsonObject payload = new JsonObject();
			payload.add("context", context);
			payload.add("body", body);

			System.out.println("[TASK_STARTED] event fired with input : " + payload.toString());
			invokeService(endpointUrl, authorization, payload.toString());

		} catch (Exception e) {
			logger.error("Error in afterTaskStartedEvent : " + e);
		}

	}

	@Override
	public void afterTaskStoppedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskCompletedEvent(TaskEvent event) {

		try {

			// The variables are loaded again here so that the input map is populated before
			// completion is reported.
			event.getTaskContext().loadTaskVariables(event.getTask());
			Task task = event.getTask();

			TaskData taskData = event.getTask().getTaskData();
			Map<String, Object> inputVariables = taskData.getTaskInputVariables();
			JsonObject context = new JsonObject();
			if ((String) inputVariables.get("ApplicationId") != null) {

				context.addProperty("applicationId", (String) inputVariables.get("ApplicationId"));
			} else if ((String) inputVariables.get("requestId") != null) {

				String applicationType = (String) inputVariables.get("application");
				if (applicationType != null && applicationType.equalsIgnoreCase("Retail")) {

					// If no ApplicationId is set and the application is not "Retail", the
					// completion event is still posted, but with an empty context object.
					context.addProperty("requestId", (String) inputVariables.get("requestId"));
				}
			}

			JsonObject body = new JsonObject();
			body.addProperty("entityDefinitionCode", "onboarding");
			// The eventType is "TASK_COMPLETED". No output variables are included, only the task's
			// name and id.
			body.addProperty("eventType", "TASK_COMPLETED");
			body.addProperty("entityItemDefinitionName", "MetaData");
			body.addProperty("name", "MetaData");
			body.addProperty("subject", task.getName());
			body.addProperty("id", task.getId());
			JsonObject payload = new JsonObject();
			payload.add("context", context);
			payload.add("body", body);

			System.out.println("[TASK_COMPLETED] event fired with input : " + payload.toString());
			invokeService(endpointUrl, authorization, payload.toString());

		} catch (Exception e) {
			// Only Exception is caught here. invokeService itself never throws, because it catches
			// Throwable.
			logger.error("Error in afterTaskCompletedEvent : " + e);
		}

	}

	@Override
	public void afterTaskFailedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskAddedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskExitedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskReleasedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskResumedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskSuspendedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskForwardedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskDelegatedEvent(TaskEvent event) {

	}

	@Override
	public void afterTaskNominatedEvent(TaskEvent event) {

	}

}
