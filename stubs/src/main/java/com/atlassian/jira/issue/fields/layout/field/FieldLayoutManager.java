package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

/** Stand-in for Atlassian's field layout manager interface. */
public interface FieldLayoutManager {
    FieldLayout getFieldLayout(Project project, String issueTypeId);
}
