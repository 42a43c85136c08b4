package com.fendenor.infinity.transact.tokenmanager.jwt;

import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Keys of a backend certificate (stored as base64: X.509 public key, PKCS#8 private key) and the JWTs
 * signed with them.
 */
public class TokenGenerator {

    private static final String RSA = "RSA";

    /**
     * The key is not a valid base64 X.509 RSA key? Then KeyFactory throws InvalidKeySpecException,
     * which is a GeneralSecurityException.
     */
    public static PublicKey generatePublicKey(BackendCertificate backendCertificate) throws GeneralSecurityException {
        return KeyFactory.getInstance(RSA)
                .generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(backendCertificate.getCertificatePublicKey())));
    }

    /**
     * Only PKCS#8 is accepted. A PKCS#1 private key body fails here with InvalidKeySpecException.
     */
    public static PrivateKey generatePrivateKey(BackendCertificate backendCertificate) throws GeneralSecurityException {
        return KeyFactory.getInstance(RSA)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(backendCertificate.getCertificatePrivateKey())));
    }

    /**
     * Signs the claims with the certificate's private key and JWS algorithm; gives the compact JWT.
     */
    public static String generateToken(BackendCertificate backendCertificate, JWTClaimsSet claimsSet)
            throws GeneralSecurityException, JOSEException {
        SignedJWT signedJWT = new SignedJWT(new JWSHeader(backendCertificate.getJwsAlgorithm()), claimsSet);
        // The private key is decoded again on every call. A non-RSA header algorithm makes sign
        // throw JOSEException.
        signedJWT.sign(new RSASSASigner(generatePrivateKey(backendCertificate)));
        return signedJWT.serialize();
    }
}
