package com.atlassian.jira.project;

/** Stand-in for Atlassian's project: id and key. */
public class Project {
    private final Long id;
    private final String key;

    public Project(Long id, String key) {
        this.id = id;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
