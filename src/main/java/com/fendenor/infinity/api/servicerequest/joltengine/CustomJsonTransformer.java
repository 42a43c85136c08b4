/*
 * Rewrites an input JSON string with a Jolt chain spec read from the classpath resource named
 * after the endpoint; any failure is logged and an empty string is returned instead.
 */
package com.fendenor.infinity.api.servicerequest.joltengine;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomJsonTransformer {

	private static final Logger LOG = LogManager.getLogger(CustomJsonTransformer.class);

	public static String joltTransform(String inputJson, String endpoint) {
		try {
			// An endpoint of "orders" loads /orders.json from the classpath root.
			List<Object> specs = JsonUtils.classpathToList("/" + endpoint + ".json");
			Chainr chainr = Chainr.fromSpec(specs);
			Object inputJSON = JsonUtils.jsonToObject(inputJson);
			Object transformedOutput = chainr.transform(inputJSON);
			return JsonUtils.toJsonString(transformedOutput);
		} catch (Exception e) {
			LOG.error("Jolt Transformation Failed", e);
		}
		return "";

	}
}
