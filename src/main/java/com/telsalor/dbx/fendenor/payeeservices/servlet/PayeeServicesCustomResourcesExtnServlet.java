/*
 * Registers the payee services backend delegate mapper with the platform's delegate factory when
 * the container initializes this servlet. The servlet defines no request handling of its own, and
 * destroy undoes nothing.
 */
package com.telsalor.dbx.fendenor.payeeservices.servlet;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.telsalor.dbx.fendenor.payeeservices.mapper.PayeeServicesBackendExtnDelegateMapper;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

@IntegrationCustomServlet(servletName = "PayeeServicesCustomResourcesExtnServlet", urlPatterns = {
		"PayeeServicesCustomResourcesExtnServlet" })
public class PayeeServicesCustomResourcesExtnServlet extends HttpServlet {

	private static final long serialVersionUID = -3129189462161930907L;

	public void init() throws ServletException {
		DBPAPIAbstractFactoryImpl factory = DBPAPIAbstractFactoryImpl.getInstance();
		BackendDelegateFactory backendDelegateFactory = (BackendDelegateFactory) factory
				.getFactoryInstance(BackendDelegateFactory.class);
		// The mappings are registered as the EXTENSION implementation type on the shared factory
		// singleton obtained above.
		backendDelegateFactory.registerBackendDelegateMappings(new PayeeServicesBackendExtnDelegateMapper(), APIImplementationTypes.EXTENSION);
	}

	public void destroy() {
	}
}
