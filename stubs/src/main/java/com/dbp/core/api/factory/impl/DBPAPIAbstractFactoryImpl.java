// Stand-in for the DBP API framework: holds the registered mappings of the three layers and
// gives an instance of the class mapped to an interface (EXTENSION over BASE), or null.
package com.dbp.core.api.factory.impl;

import com.dbp.core.api.APIImplementationTypes;
import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.BusinessDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.dbp.core.api.Resource;
import com.dbp.core.api.factory.BackendDelegateFactory;
import com.dbp.core.api.factory.BusinessDelegateFactory;
import com.dbp.core.api.factory.ResourceFactory;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class DBPAPIAbstractFactoryImpl {
    private static final DBPAPIAbstractFactoryImpl INSTANCE = new DBPAPIAbstractFactoryImpl();

    private final Mappings<Resource> resources = new Mappings<>();
    private final Mappings<BusinessDelegate> businessDelegates = new Mappings<>();
    private final Mappings<BackendDelegate> backendDelegates = new Mappings<>();
    private final Map<Class<?>, Object> factories = new HashMap<>();

    private DBPAPIAbstractFactoryImpl() {
        factories.put(ResourceFactory.class, (ResourceFactory) resources::register);
        factories.put(BusinessDelegateFactory.class, (BusinessDelegateFactory) businessDelegates::register);
        factories.put(BackendDelegateFactory.class, (BackendDelegateFactory) backendDelegates::register);
    }

    public static DBPAPIAbstractFactoryImpl getInstance() {
        return INSTANCE;
    }

    public Object getFactoryInstance(Class<?> factoryClass) {
        return factories.get(factoryClass);
    }

    public static <T extends Resource> T getResource(Class<T> api) {
        return api.cast(INSTANCE.resources.create(api));
    }

    public static <T extends BusinessDelegate> T getBusinessDelegate(Class<T> api) {
        return api.cast(INSTANCE.businessDelegates.create(api));
    }

    public static <T extends BackendDelegate> T getBackendDelegate(Class<T> api) {
        return api.cast(INSTANCE.backendDelegates.create(api));
    }

    private static class Mappings<T> {
        private final Map<APIImplementationTypes, Map<Class<? extends T>, Class<? extends T>>> byType =
                new EnumMap<>(APIImplementationTypes.class);

        synchronized void register(DBPAPIMapper<T> mapper, APIImplementationTypes type) {
            byType.computeIfAbsent(type, t -> new HashMap<>()).putAll(mapper.getAPIMappings());
        }

        synchronized T create(Class<? extends T> api) {
            Class<? extends T> implementation = lookup(APIImplementationTypes.EXTENSION, api);
            if (implementation == null) {
                implementation = lookup(APIImplementationTypes.BASE, api);
            }
            if (implementation == null) {
                return null;
            }
            try {
                return implementation.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + implementation.getName(), e);
            }
        }

        private Class<? extends T> lookup(APIImplementationTypes type, Class<? extends T> api) {
            Map<Class<? extends T>, Class<? extends T>> mappings = byType.get(type);
            return mappings == null ? null : mappings.get(api);
        }
    }
}
