package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.fields.config.FieldConfig;

/** Stand-in for Atlassian's custom field type: its name; the default value is the context's. */
public class CustomFieldType {
    private final String name;

    public CustomFieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultValue(FieldConfig config) {
        return config.getDefaultValue();
    }
}
