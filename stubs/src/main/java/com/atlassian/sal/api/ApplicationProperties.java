package com.atlassian.sal.api;

/** Stand-in for Atlassian's SAL interface of this name. */
public interface ApplicationProperties {
    String getBaseUrl();
}
