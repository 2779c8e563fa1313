/*
 * Jira's FieldScreenTab is an interface.
 */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

/** Stand-in for Atlassian's screen tab: a name and its items. */
public class FieldScreenTab {
    private final String name;
    private final List<FieldScreenLayoutItem> fieldScreenLayoutItems;

    public FieldScreenTab(String name, List<FieldScreenLayoutItem> fieldScreenLayoutItems) {
        this.name = name;
        this.fieldScreenLayoutItems = fieldScreenLayoutItems;
    }

    public String getName() {
        return name;
    }

    public List<FieldScreenLayoutItem> getFieldScreenLayoutItems() {
        return fieldScreenLayoutItems;
    }
}
