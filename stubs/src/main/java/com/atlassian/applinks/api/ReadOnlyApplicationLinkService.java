package com.atlassian.applinks.api;

/** Stand-in for Atlassian's interface of this name. */
public interface ReadOnlyApplicationLinkService {
    Iterable<ReadOnlyApplicationLink> getApplicationLinks();
}
