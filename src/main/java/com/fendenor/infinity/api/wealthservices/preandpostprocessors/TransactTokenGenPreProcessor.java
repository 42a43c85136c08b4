/*
 * Runs before a backend call. It builds a claims set with a fixed issuer, an issue time of now and
 * an expiry one hour later. TokenGenerator signs it with the certificate stored under the name
 * T24, and the token is put into the request's header map. execute never returns false, and every
 * failure leaves it as an exception through the throws clause.
 */
package com.fendenor.infinity.api.wealthservices.preandpostprocessors;

import com.fendenor.infinity.transact.tokenmanager.config.BackendCertificateStore;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.fendenor.infinity.transact.tokenmanager.jwt.TokenGenerator;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.nimbusds.jwt.JWTClaimsSet;

import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Signs a JWT for the Transact (T24) backend with its registered backend certificate and sends it in
 * the Authorization header of the backend call.
 */
public class TransactTokenGenPreProcessor implements DataPreProcessor2 {

	private static final Logger LOG = LogManager.getLogger(TransactTokenGenPreProcessor.class);

	/**
	 * This key is passed to BackendCertificateStore to pick the certificate whose private key
	 * signs the token.
	 */
	private static final String TRANSACT_CERTIFICATE_NAME = "T24";
	private static final String ISSUER = "Fabric";
	/**
	 * The value is in milliseconds: 3600000 ms is 60 minutes, so a token issued at 10:00:00
	 * expires at 11:00:00.
	 */
	private static final long TOKEN_VALIDITY = 3600000;

	@SuppressWarnings("rawtypes")
	public boolean execute(final HashMap inputMap, final DataControllerRequest request,
			final DataControllerResponse response, final Result result) throws Exception {

		BackendCertificate backendCertificate = BackendCertificateStore.getBackendCertificate(TRANSACT_CERTIFICATE_NAME);
		// One Date serves both claims, so the expiry is exactly TOKEN_VALIDITY after the issue
		// time.
		Date now = new Date();
		JWTClaimsSet claimsSet = new JWTClaimsSet.Builder().issuer(ISSUER).issueTime(now)
				.expirationTime(new Date(now.getTime() + TOKEN_VALIDITY)).build();
		// The certificate's JWS algorithm goes into the token header, and its private key signs
		// the claims.
		String token = TokenGenerator.generateToken(backendCertificate, claimsSet);
		// Putting the value into the header map replaces any value the map already held under the
		// same key.
		request.getHeaderMap().put("Authorization", "Bearer " + token);
		LOG.debug("Transact token generated");
		return true;
	}
}
