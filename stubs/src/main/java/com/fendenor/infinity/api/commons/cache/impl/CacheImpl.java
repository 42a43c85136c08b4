// Stand-in for the Infinity commons library: the Fabric cache, kept in memory.
package com.fendenor.infinity.api.commons.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CacheImpl {
    FABRIC_CACHE;

    private final Cache cache = new Cache();

    public Cache getCache() {
        return cache;
    }

    public static class Cache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();
        private final Map<String, Long> expiries = new ConcurrentHashMap<>();

        /** Keeps the value for ttl milliseconds. */
        public void add(String key, Object value, long ttl) {
            values.put(key, value);
            expiries.put(key, System.currentTimeMillis() + ttl);
        }

        public Object get(String key) {
            Long expiry = expiries.get(key);
            if (expiry == null || expiry < System.currentTimeMillis()) {
                values.remove(key);
                expiries.remove(key);
                return null;
            }
            return values.get(key);
        }
    }
}
