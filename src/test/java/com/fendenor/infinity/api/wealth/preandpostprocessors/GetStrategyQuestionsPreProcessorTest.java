/*
 * Tests GetStrategyQuestionsPreProcessor: for the core stored in the backend certificate table, it
 * loads that core's key pair, signs a JWT with it and sets the token as a Bearer Authorization
 * header on the request, returning true so processing continues. For any other core, it returns
 * false with a filled-in success result and no header.
 */
package com.fendenor.infinity.api.wealth.preandpostprocessors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GetStrategyQuestionsPreProcessorTest {

    @Test
    void transactCoreGetsATokenSignedWithTheT24Certificate() throws Exception {
        // A fresh RSA key pair per run; only its public half is used to check the signature.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        try (TestBackend backend = new TestBackend()) {
            // Certificate rows come back only when the filter names the first core, with both keys
            // base64-encoded; any other filter gets an empty list.
            backend.on("dbpRbLocalServicesdb", "dbxdb_backendcertificate_get", call -> new JSONObject().put(
                    "backendcertificate", new JSONArray(call.json().getString("$filter").equals("BackendName eq T24")
                            ? new Object[] { new JSONObject().put("BackendName", "T24").put("id", "7").put("JWSAlgorithm", "RS256")
                                    .put("CertPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                                    .put("CertPrivateKey", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded())) }
                            : new Object[0])).toString());
            // The core is picked by the INF_WLTH_CORE request parameter.
            PlainDataControllerRequest request = new PlainDataControllerRequest(Map.of("INF_WLTH_CORE", "T24"));

            // true lets the request go on to the backend call.
            assertTrue(new GetStrategyQuestionsPreProcessor().execute(new HashMap<>(), request, new DataControllerResponse(),
                    new Result()));

            String authorization = (String) request.getHeaderMap().get("Authorization");
            assertTrue(authorization.startsWith("Bearer "));
            // The token is read back from the header the preprocessor set on the request.
            SignedJWT token = SignedJWT.parse(authorization.substring("Bearer ".length()));
            assertEquals(JWSAlgorithm.RS256, token.getHeader().getAlgorithm());
            // Verifying with the public key shows the token was signed with the stored private
            // key.
            assertTrue(token.verify(new RSASSAVerifier((RSAPublicKey) keys.getPublic())));
        }
    }

    @Test
    void anotherCoreSucceedsWithoutGoingOn() throws Exception {
        Result result = new Result();
        PlainDataControllerRequest request = new PlainDataControllerRequest(Map.of("INF_WLTH_CORE", "Refinitiv"));

        // false stops the request, and the result already holds the success answer.
        assertFalse(new GetStrategyQuestionsPreProcessor().execute(new HashMap<>(), request, new DataControllerResponse(),
                result));

        assertEquals("0", result.getParamValueByName("opstatus"));
        assertEquals("200", result.getParamValueByName("httpStatusCode"));
        assertEquals("success", result.getParamValueByName("status"));
        // No token is made for this core.
        assertEquals(null, request.getHeaderMap().get("Authorization"));
    }
}
