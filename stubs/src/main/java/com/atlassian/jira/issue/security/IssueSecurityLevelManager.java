package com.atlassian.jira.issue.security;

import java.util.List;

/** Stand-in for Atlassian's interface of this name. */
public interface IssueSecurityLevelManager {
    List<IssueSecurityLevel> getIssueSecurityLevels(long schemeId);
}
