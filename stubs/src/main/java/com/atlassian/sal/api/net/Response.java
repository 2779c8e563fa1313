package com.atlassian.sal.api.net;

/** Stand-in for Atlassian's SAL response interface. */
public interface Response {
    int getStatusCode();

    String getResponseBodyAsString() throws ResponseException;
}
