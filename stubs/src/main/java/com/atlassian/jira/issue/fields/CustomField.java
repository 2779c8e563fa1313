/*
 * A class of fixed values extending a class here, while Jira's CustomField and OrderableField are
 * interfaces.
 */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.List;

/** Stand-in for Atlassian's custom field: its type, description and contexts. */
public class CustomField extends OrderableField {
    private final CustomFieldType customFieldType;
    private final String description;
    private final List<FieldConfigScheme> configurationSchemes;

    public CustomField(String id, String name, CustomFieldType customFieldType, String description,
                       List<FieldConfigScheme> configurationSchemes) {
        super(id, name);
        this.customFieldType = customFieldType;
        this.description = description;
        this.configurationSchemes = configurationSchemes;
    }

    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public String getDescription() {
        return description;
    }

    public List<FieldConfigScheme> getConfigurationSchemes() {
        return configurationSchemes;
    }
}
