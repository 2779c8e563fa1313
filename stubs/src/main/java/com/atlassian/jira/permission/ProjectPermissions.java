package com.atlassian.jira.permission;

/** Stand-in for Atlassian's project permission keys. */
public final class ProjectPermissions {
    public static final String SET_ISSUE_SECURITY = "SET_ISSUE_SECURITY";

    private ProjectPermissions() {
    }
}
