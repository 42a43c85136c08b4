/*
 * Registers the user-management mappers with the platform's resource, business-delegate and
 * backend-delegate factories when the container initialises this servlet. Each factory comes from
 * the shared DBPAPIAbstractFactoryImpl instance and is cast to its own type. Every mapping is
 * registered under APIImplementationTypes.BASE. The servlet defines no request-handling methods of
 * its own.
 */
package com.fendenor.infinity.api.usermanagement.servlet;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.BusinessDelegateFactory;
import com.dbp.core.api.factory.ResourceFactory;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;
import com.fendenor.infinity.api.usermanagement.mapper.UserManagementBackendDelegateMapper;
import com.fendenor.infinity.api.usermanagement.mapper.UserManagementBusinessDelegateMapper;
import com.fendenor.infinity.api.usermanagement.mapper.UserManagementResourceMapper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

@IntegrationCustomServlet(servletName = "UserManagementCustomResourcesServlet", urlPatterns = "UserManagementCustomResourcesServlet")
public class UserManagementCustomResourcesServlet extends HttpServlet {

	private static final long serialVersionUID = -2023367655414960390L;

	@Override
	public void init() throws ServletException {
		// The class argument picks the factory, and the cast must name the same type or init fails
		// with a ClassCastException.
		ResourceFactory resourceFactory = (ResourceFactory) DBPAPIAbstractFactoryImpl.getInstance()
				.getFactoryInstance(ResourceFactory.class);
		resourceFactory.registerResourceMappings(new UserManagementResourceMapper(), APIImplementationTypes.BASE);

		BusinessDelegateFactory businessDelegateFactory = (BusinessDelegateFactory) DBPAPIAbstractFactoryImpl
				.getInstance().getFactoryInstance(BusinessDelegateFactory.class);
		// Business delegates are registered after resources and before backend delegates, and each
		// registration uses a new mapper instance.
		businessDelegateFactory.registerBusinessDelegateMappings(new UserManagementBusinessDelegateMapper(),
				APIImplementationTypes.BASE);

		BackendDelegateFactory backendDelegateFactory = (BackendDelegateFactory) DBPAPIAbstractFactoryImpl
				.getInstance().getFactoryInstance(BackendDelegateFactory.class);
		backendDelegateFactory.registerBackendDelegateMappings(new UserManagementBackendDelegateMapper(),
				APIImplementationTypes.BASE);
	}

	/**
	 * Nothing is unregistered on shutdown, so the mappings added in init stay in the factories.
	 */
	@Override
	public void destroy() {

	}
}
