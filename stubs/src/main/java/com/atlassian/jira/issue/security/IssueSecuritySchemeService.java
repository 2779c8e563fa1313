package com.atlassian.jira.issue.security;

/** Stand-in for Atlassian's interface of this name; nothing in the plug-ins calls it. */
public interface IssueSecuritySchemeService {
}
