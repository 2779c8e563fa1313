package com.atlassian.jira.issue.fields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

/** Stand-in for Atlassian's option set manager interface. */
public interface OptionSetManager {
    OptionSet getOptionsForConfig(FieldConfig config);
}
