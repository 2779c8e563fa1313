package com.atlassian.jira.issue.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

/** Stand-in for Atlassian's interface of this name. */
public interface IssueSecuritySchemeManager {
    Scheme getSchemeFor(Project project);
}
