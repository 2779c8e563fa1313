package com.atlassian.jira.issue.fields;

/** Stand-in for Atlassian's field on a screen: id and name. */
public class OrderableField {
    private final String id;
    private final String name;

    public OrderableField(String id, String name) {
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
