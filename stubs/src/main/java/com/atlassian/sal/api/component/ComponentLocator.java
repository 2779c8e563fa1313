package com.atlassian.sal.api.component;

import com.atlassian.plugins.osgi.javaconfig.OsgiServices;

/** Stand-in for Atlassian's SAL class: answers the host's service of a type. */
public abstract class ComponentLocator {
    public static <T> T getComponent(Class<T> type) {
        return OsgiServices.importOsgiService(type);
    }
}
