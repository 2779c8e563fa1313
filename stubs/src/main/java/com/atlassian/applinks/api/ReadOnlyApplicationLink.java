package com.atlassian.applinks.api;

import java.net.URI;

/** Stand-in for Atlassian's interface of this name. */
public interface ReadOnlyApplicationLink {
    URI getDisplayUrl();

    URI getRpcUrl();
}
