/*
 * Jira's FieldScreenLayoutItem is an interface.
 */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.fields.OrderableField;

/** Stand-in for Atlassian's screen item: a field. */
public class FieldScreenLayoutItem {
    private final OrderableField orderableField;

    public FieldScreenLayoutItem(OrderableField orderableField) {
        this.orderableField = orderableField;
    }

    public OrderableField getOrderableField() {
        return orderableField;
    }
}
