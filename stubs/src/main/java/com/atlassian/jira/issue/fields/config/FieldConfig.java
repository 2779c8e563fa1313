/*
 * A class here, while Jira's FieldConfig is an interface; the field stays null until
 * setCustomField is called.
 */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

/** Stand-in for Atlassian's field configuration: the field, its options and its default value. */
public class FieldConfig {
    private CustomField customField;
    private final List<?> options;
    private final Object defaultValue;

    public FieldConfig(List<?> options, Object defaultValue) {
        this.options = options;
        this.defaultValue = defaultValue;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public void setCustomField(CustomField customField) {
        this.customField = customField;
    }

    public List<?> getOptions() {
        return options;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
