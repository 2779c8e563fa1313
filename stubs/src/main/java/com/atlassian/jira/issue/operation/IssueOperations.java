package com.atlassian.jira.issue.operation;

/** Stand-in for Atlassian's issue operation constants. */
public final class IssueOperations {
    /**
     * Both constants carry no data in this stub and can be told apart only by identity.
     */
    public static final ScreenableIssueOperation CREATE_ISSUE_OPERATION = new ScreenableIssueOperation();
    public static final ScreenableIssueOperation EDIT_ISSUE_OPERATION = new ScreenableIssueOperation();

    private IssueOperations() {
    }
}
