package com.atlassian.jira.issue.operation;

/** Stand-in for Atlassian's issue operation that has a screen. */
public class ScreenableIssueOperation {
}
