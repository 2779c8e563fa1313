package com.atlassian.confluence.user;

/** Stand-in for Atlassian's Confluence user: a user name. */
public class ConfluenceUser {
    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
