package com.atlassian.jira.issue.security;

/** Stand-in for Atlassian's issue security level: id and name. */
public class IssueSecurityLevel {
    private final Long id;
    private final String name;

    public IssueSecurityLevel(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
