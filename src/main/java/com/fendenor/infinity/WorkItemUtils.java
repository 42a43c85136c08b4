/*
 * Reads the claims of a JWT by decoding its middle segment without checking its signature, derives
 * the expiry date from them, and fetches an optional string field from a JSON object with a
 * fallback value when the key is absent.
 */
package com.fendenor.infinity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class WorkItemUtils {

	private static JsonObject getJWTClaims(String authToken) throws ParseException {
		String token = authToken.trim();
		String[] tokenParts = StringUtils.split(token, ".");
		// StringUtils.split drops empty pieces, so a token with an empty segment yields fewer than
		// three parts and is rejected.
		if (tokenParts.length != 3) {
			throw new ParseException("You have created an abomination", 0);
		}

		// JWT segments are base64url encoded
		byte[] claimsSetArr = Base64.getUrlDecoder().decode(tokenParts[1]);

		return new JsonParser().parse(new String(claimsSetArr)).getAsJsonObject();

	}

	public static Date getJWTExpirationTime(String authToken) {
		Date expirationTime;

		try {
			JsonObject claimsSet = getJWTClaims(authToken);
			Long exp = claimsSet.get("exp").getAsLong();
			// exp is read as seconds since the epoch, so exp 2 becomes 2000 ms. Any failure,
			// including a missing exp, makes the method return null.
			expirationTime = new Date(exp * 1000);
		} catch (Exception e) {
			return null;
		}

		return expirationTime;
	}

	public static String getOptionalKeyFromJson(JsonObject object, String key, String optionalValue) {
		JsonElement value = object.get(key);
		if (value != null) {
			return value.getAsString();
		} else {
			return optionalValue;
		}
	}

}
