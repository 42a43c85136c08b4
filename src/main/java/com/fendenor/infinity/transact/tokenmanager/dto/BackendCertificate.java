/*
 * Bean holding one backend's signing material: name, id, base64 key strings, a public-key service
 * URL, an encryption key and the JWS algorithm. TokenGenerator decodes the two key strings into
 * RSA keys and uses the algorithm in the token header. Signing therefore succeeds only with an RSA
 * algorithm (RS or PS family).
 */
package com.fendenor.infinity.transact.tokenmanager.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nimbusds.jose.JWSAlgorithm;

/**
 * A backend's signing certificate. The JSON names are the ones BackendCertificateStore reads back
 * from the cache.
 */
public class BackendCertificate {

    /**
     * The JSON keys mix cases: BackendName, CertPrivateKey and CertPublicKey differ from their
     * fields. Only the annotation values decide which stored key each field reads.
     */
    @JsonProperty("BackendName")
    private String backendName;

    @JsonProperty("certificateEncryptionKey")
    private String certificateEncryptionKey;

    /**
     * Holds the base64 text of a PKCS#8 RSA private key. TokenGenerator.generatePrivateKey decodes
     * it for signing.
     */
    @JsonProperty("CertPrivateKey")
    private String certificatePrivateKey;

    /**
     * Holds the base64 text of an X.509 RSA public key, which TokenGenerator.generatePublicKey
     * decodes.
     */
    @JsonProperty("CertPublicKey")
    private String certificatePublicKey;

    @JsonProperty("getPublicKeyServiceURL")
    private String getPublicKeyServiceURL;

    @JsonProperty("id")
    private String id;

    /**
     * TokenGenerator places this value in the header of each signed token, and RSASSASigner signs
     * only with RSA algorithms.
     */
    @JsonProperty("jwsAlgorithm")
    private JWSAlgorithm jwsAlgorithm;

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getCertificateEncryptionKey() {
        return certificateEncryptionKey;
    }

    public void setCertificateEncryptionKey(String certificateEncryptionKey) {
        this.certificateEncryptionKey = certificateEncryptionKey;
    }

    public String getCertificatePrivateKey() {
        return certificatePrivateKey;
    }

    public void setCertificatePrivateKey(String certificatePrivateKey) {
        this.certificatePrivateKey = certificatePrivateKey;
    }

    public String getCertificatePublicKey() {
        return certificatePublicKey;
    }

    public void setCertificatePublicKey(String certificatePublicKey) {
        this.certificatePublicKey = certificatePublicKey;
    }

    public String getGetPublicKeyServiceURL() {
        return getPublicKeyServiceURL;
    }

    public void setGetPublicKeyServiceURL(String getPublicKeyServiceURL) {
        this.getPublicKeyServiceURL = getPublicKeyServiceURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JWSAlgorithm getJwsAlgorithm() {
        return jwsAlgorithm;
    }

    public void setJwsAlgorithm(JWSAlgorithm jwsAlgorithm) {
        this.jwsAlgorithm = jwsAlgorithm;
    }
}
