package com.atlassian.sal.api.net;

/** Stand-in for Atlassian's SAL response handler interface. */
public interface ResponseHandler {
    void handle(Response response) throws ResponseException;
}
