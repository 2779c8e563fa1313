package com.atlassian.applinks.host.spi;

import com.atlassian.applinks.api.ApplicationId;

import java.net.URI;

/** Stand-in for Atlassian's interface: the application the plug-in runs in. */
public interface HostApplication {
    ApplicationId getId();

    URI getBaseUrl();
}
