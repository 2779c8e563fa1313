package com.atlassian.applinks.api;

/** Stand-in for Atlassian's application link id. */
public final class ApplicationId {
    private final String id;

    public ApplicationId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
