/*
 * A class of fixed values here, while Jira's FieldLayoutItem is an interface.
 */
package com.atlassian.jira.issue.fields.layout.field;

/** Stand-in for Atlassian's field layout item: required, hidden, description. */
public class FieldLayoutItem {
    private final boolean required;
    private final boolean hidden;
    private final String fieldDescription;

    public FieldLayoutItem(boolean required, boolean hidden, String fieldDescription) {
        this.required = required;
        this.hidden = hidden;
        this.fieldDescription = fieldDescription;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getFieldDescription() {
        return fieldDescription;
    }
}
