/*
 * Tests a certificate store that reads and writes rows of a database service, faked here with
 * TestBackend. Each test gets a new RSA key pair and a backend whose get operation returns one row
 * for APP_NAME and an empty list for any other filter, while create and update echo the sent JSON
 * back as a row. Tests read the public key through GetPublicKeyOperation and look up and register
 * certificates through the static BackendCertificateStore methods. They then check which database
 * operations were called, and with what body.
 */
package com.fendenor.infinity.transact.tokenmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.infinity.test.TestBackend;
import com.fendenor.infinity.transact.tokenmanager.config.BackendCertificateStore;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.fendenor.infinity.transact.tokenmanager.exception.CertificateNotRegisteredException;
import com.fendenor.infinity.transact.tokenmanager.reference.GetPublicKeyOperation;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.nimbusds.jose.JWSAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BackendCertificateStoreTest {

    /**
     * Service name under which all three handlers are registered; backend.calls counts requests
     * per service and operation, which is how the caching and create-or-update checks are made.
     */
    private static final String DB = "dbpRbLocalServicesdb";
    private TestBackend backend;
    private KeyPair keys;

    @BeforeEach
    void setUp() throws Exception {
        // A new key pair per test; the fake row stores its Base64 encodings, so the assertions
        // compare with b64 of the same keys rather than with fixed strings.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        backend = new TestBackend();
        // The DB holds one certificate, APP_NAME
        backend.on(DB, "dbxdb_backendcertificate_get", call -> call.json().getString("$filter")
                .equals("BackendName eq APP_NAME") ? rows(new JSONObject().put("BackendName", "APP_NAME").put("id", "42")
                        .put("CertPublicKey", b64(keys.getPublic().getEncoded()))
                        .put("CertPrivateKey", b64(keys.getPrivate().getEncoded())).put("JWSAlgorithm", "RS256")
                        .put("CertificateEncryptionKey", "enc").put("PublicKeyServiceURL", "http://keys"))
                        : rows());
        // Echoing the body back gives a one-row answer; the refusal test replaces this handler
        // with one that answers no rows.
        backend.on(DB, "dbxdb_backendcertificate_create", call -> rows(call.json()));
        backend.on(DB, "dbxdb_backendcertificate_update", call -> rows(call.json()));
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    /**
     * Wraps rows under the key backendcertificate, so rows() yields {"backendcertificate":[]}, the
     * answer given for a name the fake database does not hold.
     */
    private static String rows(JSONObject... rows) {
        return new JSONObject().put("backendcertificate", new JSONArray(rows)).toString();
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Calls the operation the way the middleware would, with an empty request and no parameters,
     * and reads public_key from the first record of the public_Keys dataset; if that dataset or
     * record is absent the call throws and the test fails.
     */
    private String publicKey() throws Exception {
        Result result = (Result) new GetPublicKeyOperation().invoke("getPublicKey", null,
                new PlainDataControllerRequest(Map.of()), new DataControllerResponse());
        return result.getDatasetById("public_Keys").getAllRecords().get(0).getParamValueByName("public_key");
    }

    @Test
    void publicKeyComesFromTheDbThenFromTheCache() throws Exception {
        // Two reads in a row: the first is expected to load the row, the second to be served
        // without another get call, as counted at the end of the test.
        assertEquals(b64(keys.getPublic().getEncoded()), publicKey());
        assertEquals(b64(keys.getPublic().getEncoded()), publicKey());

        // the cached copy gives back the whole certificate
        BackendCertificate cached = BackendCertificateStore.getBackendCertificate("APP_NAME");
        assertEquals("42", cached.getId());
        assertEquals("enc", cached.getCertificateEncryptionKey());
        assertEquals("http://keys", cached.getGetPublicKeyServiceURL());
        assertEquals(b64(keys.getPrivate().getEncoded()), cached.getCertificatePrivateKey());
        assertEquals(JWSAlgorithm.RS256, cached.getJwsAlgorithm());
        // Exactly one get call across two public-key reads and the direct lookup, so both later
        // reads must come from the cached certificate.
        assertEquals(1, backend.calls(DB, "dbxdb_backendcertificate_get").size());
    }

    @Test
    void registerCreatesANewCertificateAndUpdatesAnExistingOneByItsDbId() throws Exception {
        // Only the public key and algorithm are set; the assertions below check just the fields
        // the store must write for a registration.
        BackendCertificate certificate = new BackendCertificate();
        certificate.setCertificatePublicKey("PUB");
        certificate.setJwsAlgorithm(JWSAlgorithm.RS256);

        // NEW_APP has no row in the fake database, so a create is expected; APP_NAME has the row
        // with id 42, so an update carrying that id is expected instead.
        BackendCertificateStore.registerBackendCertificate("NEW_APP", certificate);
        BackendCertificateStore.registerBackendCertificate("APP_NAME", certificate);

        JSONObject created = backend.calls(DB, "dbxdb_backendcertificate_create").get(0).json();
        assertEquals("NEW_APP", created.getString("BackendName"));
        assertEquals("PUB", created.getString("CertPublicKey"));
        JSONObject updated = backend.calls(DB, "dbxdb_backendcertificate_update").get(0).json();
        assertEquals("42", updated.getString("id"));
        assertEquals("APP_NAME", updated.getString("BackendName"));
        // Only the NEW_APP registration may create; a second create would mean the existing
        // APP_NAME row was not found.
        assertEquals(1, backend.calls(DB, "dbxdb_backendcertificate_create").size());
    }

    @Test
    void aRegisteredCertificateIsKnownAsRegistered() throws Exception {
        // The fake get returns no row for KNOWN_APP, so it starts unregistered; registering even
        // an empty certificate must change that.
        assertFalse(BackendCertificateStore.isBackendCertificateRegistered("KNOWN_APP"));
        BackendCertificateStore.registerBackendCertificate("KNOWN_APP", new BackendCertificate());
        assertTrue(BackendCertificateStore.isBackendCertificateRegistered("KNOWN_APP"));
    }

    @Test
    void aRegistrationTheDbRefusesIsReportedAndNotRegistered() {
        // An empty answer to create is expected to count as a refusal: the store throws and keeps
        // no registration for the name.
        backend.on(DB, "dbxdb_backendcertificate_create", call -> rows());
        assertThrows(CertificateNotRegisteredException.class,
                () -> BackendCertificateStore.registerBackendCertificate("REFUSED_APP", new BackendCertificate()));
        assertFalse(BackendCertificateStore.isBackendCertificateRegistered("REFUSED_APP"));
    }

    @Test
    void aCertificateNeitherCachedNorInTheDbIsNotRegistered() {
        // UNKNOWN_APP is neither cached nor returned by the get handler, so the lookup must throw
        // rather than return null.
        assertThrows(CertificateNotRegisteredException.class,
                () -> BackendCertificateStore.getBackendCertificate("UNKNOWN_APP"));
    }
}
