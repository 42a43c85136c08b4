/*
 * Registers this module's resource, business delegate and backend delegate mappers with the
 * platform's shared factories when the servlet container initialises the servlet. Each factory
 * comes from the DBPAPIAbstractFactoryImpl singleton, and each mapper is registered under the BASE
 * implementation type. The class defines no request handlers, so its work is done in init.
 */
package com.fendenor.infinity.api.fundsauthorisation.servlet;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.BusinessDelegateFactory;
import com.dbp.core.api.factory.ResourceFactory;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;
import com.fendenor.infinity.api.fundsauthorisation.mapper.FundsAuthorisationBackendDelegateMapper;
import com.fendenor.infinity.api.fundsauthorisation.mapper.FundsAuthorisationBusinessDelegateMapper;
import com.fendenor.infinity.api.fundsauthorisation.mapper.FundsAuthorisationResourceMapper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * This is a generic class for Mapping the Resource Implementation and the
 * Backend implementation of the extended Capability Class of API
 */
@IntegrationCustomServlet(servletName = "FundsAuthorisationCustomResourcesServlet", 
		      urlPatterns = "FundsAuthorisationCustomResourcesServlet")
public class FundsAuthorisationCustomResourcesServlet extends HttpServlet {
	/**
	 * HttpServlet is Serializable, so this fixes the class's serialization identity.
	 */
	private static final long serialVersionUID = -2023367655414960390L;

	/**
	 * Each factory is cast to its own interface before registering. Registration runs resource,
	 * then business, then backend, so an exception from one call leaves the later mappers
	 * unregistered.
	 */
	@Override
    public void init() throws ServletException {
		
		((ResourceFactory)DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(ResourceFactory.class)).registerResourceMappings(new FundsAuthorisationResourceMapper(), APIImplementationTypes.BASE);
		((BusinessDelegateFactory)DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BusinessDelegateFactory.class)).registerBusinessDelegateMappings(new FundsAuthorisationBusinessDelegateMapper(), APIImplementationTypes.BASE);
		((BackendDelegateFactory)DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BackendDelegateFactory.class)).registerBackendDelegateMappings(new FundsAuthorisationBackendDelegateMapper(), APIImplementationTypes.BASE);
		
    }
    /**
     * Leaves in place the mappings registered in init; nothing is released here.
     */
    @Override
    public void destroy() {
    }

}
