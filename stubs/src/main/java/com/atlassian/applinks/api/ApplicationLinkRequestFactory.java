package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;

import java.net.URI;

/** Stand-in for Atlassian's interface of this name. */
public interface ApplicationLinkRequestFactory {
    Request createRequest(Request.MethodType methodType, String url) throws CredentialsRequiredException;

    URI getAuthorisationURI();
}
