package com.fendenor.infinity.api.servicerequest.ingester;

import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.commons.config.InfinityServices;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.fendenor.infinity.api.commons.utils.Utilities;
import com.fendenor.infinity.api.servicerequest.dto.AcknowledgementPojo;
import com.fendenor.infinity.api.servicerequest.joltengine.CustomJsonTransformer;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Processes an order: the context of a service request, built by the backend delegate for a real-time request or
 * received from the configured stream. The order's command runs on the backend with the user's authorization
 * cached under the order's uuid.
 */
public class OrderIngester {

	private static final Logger LOG = LogManager.getLogger(OrderIngester.class);

	/** The integration service whose operations are the backend commands of the orders. */
	public static final String ORDER_COMMANDS_SERVICE = "ServiceRequestOrderCommands";

	/**
	 * @param json   the order context
	 * @param source where the order comes from (API, kafka, kinesis, azureEventHub)
	 * @return the acknowledgement from the backend's answer, or one with the error message
	 */
	public AcknowledgementPojo processData(String json, String source) {
		AcknowledgementPojo ack = new AcknowledgementPojo();
		try {
			JSONObject order = new JSONObject(json);
			String command = order.getString("commandName");
			String payload = order.getJSONObject("requestOut").toString();
			// A Jolt spec named after the command shapes the payload for the backend
			if (OrderIngester.class.getResource("/" + command + ".json") != null) {
				payload = CustomJsonTransformer.joltTransform(payload, command);
			}
			Map<String, Object> headerMap = new HashMap<>();
			headerMap.put("Authorization", CacheImpl.FABRIC_CACHE.getCache().get(order.optString("uuid")));
			headerMap.put("companyid", order.optString("legalEntityId"));
			LOG.info("Processing order " + order.optString("serviceReqId") + " from " + source + " with " + command);
			String response = Executor.invokeService(commandOperation(command), new JSONObject(payload).toMap(),
					headerMap);
			JSONObject answer = Utilities.convertStringToJSON(response);
			if (answer == null) {
				ack.setErrorMessage("Empty answer from the backend command " + command);
				return ack;
			}
			ack.setStatus(answer.optString("status"));
			ack.setErrorMessage(answer.optString("errorMessage"));
			ack.setAdditionalInfo(answer.optString("additionalInfo"));
			ack.setErrorDetail(answer.optString("errorDetail"));
		} catch (Exception e) {
			LOG.error("Unable to process the order received from " + source + ": " + e.getMessage());
			ack.setErrorMessage("Unable to process the order: " + e.getMessage());
		}
		return ack;
	}

	private static InfinityServices commandOperation(String command) {
		return new InfinityServices() {
			@Override
			public String getServiceName() {
				return ORDER_COMMANDS_SERVICE;
			}

			@Override
			public String getOperationName() {
				return command;
			}
		};
	}
}
