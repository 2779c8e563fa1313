package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.Map;

/** Stand-in for Atlassian's field layout: the items by field id; a field not listed is optional and shown. */
public class FieldLayout {
    private final Map<String, FieldLayoutItem> items;

    public FieldLayout(Map<String, FieldLayoutItem> items) {
        this.items = items;
    }

    public FieldLayoutItem getFieldLayoutItem(OrderableField field) {
        return items.getOrDefault(field.getId(), new FieldLayoutItem(false, false, null));
    }
}
