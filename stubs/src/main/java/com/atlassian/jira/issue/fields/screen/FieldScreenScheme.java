package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

/** Stand-in for Atlassian's screen scheme: the create and the edit screen. */
public class FieldScreenScheme {
    private final FieldScreen createScreen;
    private final FieldScreen editScreen;

    public FieldScreenScheme(FieldScreen createScreen, FieldScreen editScreen) {
        this.createScreen = createScreen;
        this.editScreen = editScreen;
    }

    public FieldScreen getFieldScreen(ScreenableIssueOperation operation) {
        // Every operation but edit, view too, gets the create screen here.
        return operation == IssueOperations.EDIT_ISSUE_OPERATION ? editScreen : createScreen;
    }
}
