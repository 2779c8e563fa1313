package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Atlassian's permission manager interface. */
public interface PermissionManager {
    boolean hasPermission(String permissionKey, Project project, ApplicationUser user);
}
