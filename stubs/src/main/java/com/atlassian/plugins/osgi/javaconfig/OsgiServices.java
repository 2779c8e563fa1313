package com.atlassian.plugins.osgi.javaconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Atlassian's helper: answers the host's service of a type (the stand-in host registers them). */
public final class OsgiServices {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private OsgiServices() {
    }

    public static <T> T importOsgiService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
