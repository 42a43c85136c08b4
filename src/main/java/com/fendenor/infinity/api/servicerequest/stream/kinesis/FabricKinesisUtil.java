/*
 * Obtains the middleware ServicesManager through a static call. It returns null instead of
 * throwing when the helper raises a MiddlewareException, so callers must check for null. The
 * private constructor keeps the class from being instantiated.
 */
package com.fendenor.infinity.api.servicerequest.stream.kinesis;

import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.api.ServicesManagerHelper;
import com.konylabs.middleware.exceptions.MiddlewareException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FabricKinesisUtil {

	private FabricKinesisUtil() {
		// this class is non-instantiable
	}

	private static final Logger LOGGER = LogManager.getLogger(FabricKinesisUtil.class);

	/**
	 * Gives the ServicesManager object
	 * 
	 * @return ServicesManager Object
	 */
	public static ServicesManager getServicesManager() {
		ServicesManager servicesManager = null;
		try {
			servicesManager = ServicesManagerHelper.getServicesManager();
		} catch (MiddlewareException e) {
			LOGGER.error("Unable to create Services Manager.", e);
		}
		return servicesManager;
	}


}
