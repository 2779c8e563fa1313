package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

/** Stand-in for Atlassian's issue type manager interface. */
public interface IssueTypeManager {
    IssueType getIssueType(String id);
}
