/*
 * Wires the transaction advice API into the platform when the servlet starts. It runs no request
 * handling of its own. init asks the shared abstract factory for the resource, business delegate
 * and backend delegate factories, and gives each one its matching mapper. Every registration uses
 * the BASE implementation type.
 */
package com.fendenor.infinity.api.transactionadviceapi.servlet;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.BusinessDelegateFactory;
import com.dbp.core.api.factory.ResourceFactory;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;
import com.fendenor.infinity.api.transactionadviceapi.mapper.TransactionAdviceResourceMapper;
import com.fendenor.infinity.api.transactionadviceapi.mapper.TransactionAdviceBackendDelegateMapper;
import com.fendenor.infinity.api.transactionadviceapi.mapper.TransactionAdviceBusinessDelegateMapper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The annotation exposes this class to the integration middleware under the given servlet name and
 * URL pattern.
 */
@IntegrationCustomServlet(servletName = "TransactionAdviceCustomResourcesServlet", urlPatterns = { "TransactionAdviceCustomResourcesServlet" })
public class TransactionAdviceCustomResourcesServlet extends HttpServlet {

    // HttpServlet is Serializable, so a fixed serialVersionUID keeps the serialized form stable.
    private static final long serialVersionUID = -2023367655414960390L;

    public TransactionAdviceCustomResourcesServlet() {
        super();
    }

    // The container calls init once, before any request. Each factory lookup returns a general
    // type, so it is cast to the specific factory before its mappings are registered.
    @Override
    public void init() throws ServletException {

        ((ResourceFactory) DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(ResourceFactory.class))
                .registerResourceMappings(new TransactionAdviceResourceMapper(), APIImplementationTypes.BASE);

        ((BusinessDelegateFactory)DBPAPIAbstractFactoryImpl.getInstance()
                .getFactoryInstance(BusinessDelegateFactory.class)).registerBusinessDelegateMappings(new TransactionAdviceBusinessDelegateMapper(), APIImplementationTypes.BASE);

        ((BackendDelegateFactory)DBPAPIAbstractFactoryImpl.getInstance()
                .getFactoryInstance(BackendDelegateFactory.class)).registerBackendDelegateMappings(new TransactionAdviceBackendDelegateMapper(), APIImplementationTypes.BASE);
    }

    // Nothing registered in init is removed when the servlet shuts down.
    @Override
    public void destroy() {
    }
}
