package com.atlassian.seraph.config;

/** Stand-in for Atlassian's Seraph security configuration; nothing in the plug-ins calls it. */
public interface SecurityConfig {
    /** The servlet context attribute that holds it. */
    String STORAGE_KEY = "seraph_config";
}
