/*
 * When the servlet container initialises this servlet, it registers the service-request resource,
 * business-delegate and backend-delegate mappings with the DBP factories. It then loads a backend
 * certificate from the database, registers it under a fixed key, and starts one stream consumer
 * chosen by the configured stream name. The recognised names are kafka, kinesis and azureEventHub,
 * compared case-insensitively. destroy() reads the same setting again to decide which consumer to
 * stop. Certificate and consumer failures are logged rather than thrown, so initialisation always
 * completes.
 */
package com.fendenor.infinity.api.servicerequest.servlet;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.BusinessDelegateFactory;
import com.dbp.core.api.factory.ResourceFactory;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.mapper.ServiceRequestBackendDelegateMapper;
import com.fendenor.infinity.api.servicerequest.mapper.ServiceRequestBusinessDelegateMapper;
import com.fendenor.infinity.api.servicerequest.mapper.ServiceRequestResourceMapper;
import com.fendenor.infinity.api.servicerequest.stream.azure.AzureEventHubKafkaConsumer;
import com.fendenor.infinity.api.servicerequest.stream.kafka.FabricKafkaConsumer;
import com.fendenor.infinity.api.servicerequest.stream.kinesis.FabricKinesisConsumer;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;
import com.fendenor.infinity.transact.tokenmanager.config.BackendCertificateStore;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationCustomServlet(servletName = "ServiceRequestCustomResourcesServlet", urlPatterns = {
                "ServiceRequestCustomResourcesServlet" })
public class ServiceRequestCustomResourcesServlet extends HttpServlet {

	private static final Logger logger = LogManager.getLogger(ServiceRequestUtilities.class);

	// init sets at most one of the three consumer fields, the one matching the configured stream
	// name, and leaves the others null.
	private FabricKafkaConsumer fabricKafkaConsumer = null;
	private static final long serialVersionUID = 7467307922351824473L;

	private FabricKinesisConsumer fabricKinesisConsumer = null;

	private AzureEventHubKafkaConsumer azureEventHubKafkaConsumer = null;

	public void init() throws ServletException {
		// Each factory comes from the DBP abstract factory singleton and is given the BASE
		// implementation mappings. The three registrations do not depend on one another.
		ResourceFactory resourceFactory = (ResourceFactory) DBPAPIAbstractFactoryImpl.getInstance()
				.getFactoryInstance(ResourceFactory.class);

		resourceFactory.registerResourceMappings(new ServiceRequestResourceMapper(), APIImplementationTypes.BASE);

		BusinessDelegateFactory businessDelegateFactory = (BusinessDelegateFactory) DBPAPIAbstractFactoryImpl.getInstance()
				.getFactoryInstance(BusinessDelegateFactory.class);
		businessDelegateFactory.registerBusinessDelegateMappings(new ServiceRequestBusinessDelegateMapper(),
				APIImplementationTypes.BASE);

		BackendDelegateFactory backendDelegateFactory = (BackendDelegateFactory) DBPAPIAbstractFactoryImpl.getInstance()
				.getFactoryInstance(BackendDelegateFactory.class);
		backendDelegateFactory.registerBackendDelegateMappings(new ServiceRequestBackendDelegateMapper(),
				APIImplementationTypes.BASE);
		// The certificate step has its own try block. If the database lookup or the registration
		// fails, the failure is only logged, and the stream consumer below still starts.
		try {
			BackendCertificate backendCertificate = ServiceRequestUtilities
					.getCertFromDB("T24");
			BackendCertificateStore.registerBackendCertificate("SERVICEREQUESTMS", backendCertificate);

		} catch (Exception e) {
			logger.error("Unable to fetch and register Backend Certificate from DB");
		}

		/*
		 * This code initialises the consumer of the configured stream
		 */
		try {
			// Only the first matching branch runs. A stream name that matches none of the three
			// values starts no consumer and leaves every consumer field null.
			if (StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"kafka")) {
				fabricKafkaConsumer = new FabricKafkaConsumer();
				fabricKafkaConsumer.startConsumer();
			} else if (StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"kinesis")) {
				fabricKinesisConsumer = new FabricKinesisConsumer();
				fabricKinesisConsumer.startConsumer();
			}else if(StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"azureEventHub")) {
				azureEventHubKafkaConsumer = new AzureEventHubKafkaConsumer();
				azureEventHubKafkaConsumer.startConsumer();
			}
		} catch (MiddlewareException e) {
			logger.debug("Unable to initialize Consumer in Servlet");
		} catch (Exception e) {
			logger.error("Unable to initialize Consumer in Servlet", e);
		}

	}

	public void destroy() {

		try {
			// This relies on the setting having the same value it had during init, so that the
			// consumer field used here is the one init assigned.
			if (StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"kafka")) {
				fabricKafkaConsumer.destroyConsumer();
			}else if (StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"kinesis")) {
				fabricKinesisConsumer.destroyConsumer();
			}else if(StringUtils.equalsIgnoreCase(ServerConfigurations.SERVICE_REQUEST_STREAM_NAME.getValue(),
					"azureEventHub")) {
				azureEventHubKafkaConsumer.destroyConsumer();
			}
		} catch (MiddlewareException e) {
			logger.debug("Unable to destroy Consumer in Servlet");
		} catch (Exception e) {
			logger.error("Unable to destroy Consumer in Servlet", e);
		}

	}

}
