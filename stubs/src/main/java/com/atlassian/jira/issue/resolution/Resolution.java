/*
 * Lacks the description Jira's resolution has.
 */
package com.atlassian.jira.issue.resolution;

/** Stand-in for Atlassian's resolution: id and name. */
public class Resolution {
    private final String id;
    private final String name;

    public Resolution(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
