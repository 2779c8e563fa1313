package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.List;

/** Stand-in for Atlassian's options manager interface. */
public interface OptionsManager {
    List<Option> getOptions(FieldConfig fieldConfig);
}
