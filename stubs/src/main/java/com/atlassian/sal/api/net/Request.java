package com.atlassian.sal.api.net;

/** Stand-in for Atlassian's SAL request interface. */
public interface Request {
    enum MethodType { GET, POST, PUT, DELETE }

    Request addHeader(String name, String value);

    Request setRequestBody(String body);

    void execute(ResponseHandler handler) throws ResponseException;
}
