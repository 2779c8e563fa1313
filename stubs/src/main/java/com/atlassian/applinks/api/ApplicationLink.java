package com.atlassian.applinks.api;

/** Stand-in for Atlassian's application link interface. */
public interface ApplicationLink extends ReadOnlyApplicationLink {
    ApplicationId getId();

    String getName();

    ApplicationLinkRequestFactory createAuthenticatedRequestFactory();
}
