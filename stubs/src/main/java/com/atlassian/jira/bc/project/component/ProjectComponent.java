package com.atlassian.jira.bc.project.component;

/** Stand-in for Atlassian's project component: id and name. */
public class ProjectComponent {
    private final Long id;
    private final String name;

    public ProjectComponent(Long id, String name) {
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
