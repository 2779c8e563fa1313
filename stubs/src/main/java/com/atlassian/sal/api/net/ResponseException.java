package com.atlassian.sal.api.net;

/** Stand-in for Atlassian's SAL exception of this name. */
public class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}
