package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Atlassian's set of error messages of a JQL parse. */
public class MessageSet {
    private final Set<String> errorMessages = new LinkedHashSet<>();

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    @Override
    public String toString() {
        return errorMessages.toString();
    }
}
