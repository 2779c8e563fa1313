package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Map;

/** Stand-in for Atlassian's issue type screen scheme: a screen scheme by issue type id, and the default one. */
public class IssueTypeScreenScheme {
    private final FieldScreenScheme defaultScheme;
    private final Map<String, FieldScreenScheme> byIssueType;

    public IssueTypeScreenScheme(FieldScreenScheme defaultScheme, Map<String, FieldScreenScheme> byIssueType) {
        this.defaultScheme = defaultScheme;
        this.byIssueType = byIssueType;
    }

    public FieldScreenScheme getEffectiveFieldScreenScheme(IssueType issueType) {
        return byIssueType.getOrDefault(issueType.getId(), defaultScheme);
    }
}
