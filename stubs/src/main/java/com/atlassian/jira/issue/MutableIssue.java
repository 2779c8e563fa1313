package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Atlassian's issue that can be changed: custom field values. */
public class MutableIssue extends Issue {
    private final Map<String, Object> customFieldValues = new ConcurrentHashMap<>();

    public MutableIssue(Long id, String key, String summary, IssueType issueType, Project project) {
        super(id, key, summary, issueType, project);
    }

    public void setCustomFieldValue(CustomField customField, Object value) {
        // A null value throws here; Jira's issue takes null to clear the field.
        customFieldValues.put(customField.getId(), value);
    }
}
