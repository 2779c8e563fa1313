/*
 * A class of fixed values here, while Jira's Issue is an interface.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

/** Stand-in for Atlassian's issue: id, key, summary, type, project. */
public class Issue {
    private final Long id;
    private final String key;
    private final String summary;
    private final IssueType issueType;
    private final Project project;

    public Issue(Long id, String key, String summary, IssueType issueType, Project project) {
        this.id = id;
        this.key = key;
        this.summary = summary;
        this.issueType = issueType;
        this.project = project;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public Project getProjectObject() {
        return project;
    }
}
