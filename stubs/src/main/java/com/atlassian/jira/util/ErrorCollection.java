package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Atlassian's collection of error messages. */
public class ErrorCollection {
    private final List<String> errorMessages = new ArrayList<>();

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public Collection<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Counts only messages; Jira's also counts field errors.
     */
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }
}
