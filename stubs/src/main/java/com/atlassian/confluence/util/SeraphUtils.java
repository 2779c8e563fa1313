package com.atlassian.confluence.util;

import com.atlassian.seraph.config.SecurityConfig;

import javax.servlet.http.HttpServletRequest;

/** Stand-in for Atlassian's helper: the servlet context's Seraph security configuration. */
public final class SeraphUtils {
    private SeraphUtils() {
    }

    public static SecurityConfig getConfig(HttpServletRequest request) {
        return (SecurityConfig) request.getServletContext().getAttribute(SecurityConfig.STORAGE_KEY);
    }
}
