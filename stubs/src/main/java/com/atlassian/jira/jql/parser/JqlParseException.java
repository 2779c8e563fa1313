package com.atlassian.jira.jql.parser;

/** Stand-in for Atlassian's exception: a JQL query could not be parsed. */
public class JqlParseException extends Exception {
    /**
     * The parse error message is dropped here, while Jira's exception keeps it.
     */
    public JqlParseException(Object parseErrorMessage, String message) {
        super(message);
    }
}
