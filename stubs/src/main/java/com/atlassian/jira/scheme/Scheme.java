package com.atlassian.jira.scheme;

/** Stand-in for Atlassian's scheme: its id. */
public class Scheme {
    private final Long id;

    public Scheme(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
