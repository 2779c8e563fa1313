package com.atlassian.jira.user;

/** Stand-in for Atlassian's Jira user: a user name. */
public class ApplicationUser {
    private final String name;

    public ApplicationUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
