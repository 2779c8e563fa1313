package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

/** Stand-in for Atlassian's priority scheme manager interface. */
public interface PrioritySchemeManager {
    FieldConfigScheme getScheme(Project project);

    String getDefaultOption(FieldConfig fieldConfig);
}
