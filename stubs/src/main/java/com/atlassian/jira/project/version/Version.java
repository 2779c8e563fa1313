package com.atlassian.jira.project.version;

/** Stand-in for Atlassian's project version: id and name. */
public class Version {
    private final Long id;
    private final String name;

    public Version(Long id, String name) {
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
