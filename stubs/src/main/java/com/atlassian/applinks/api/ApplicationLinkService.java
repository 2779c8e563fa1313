package com.atlassian.applinks.api;

/** Stand-in for Atlassian's interface of this name. */
public interface ApplicationLinkService {
    ApplicationLink getPrimaryApplicationLink(Class<?> type);
}
