/*
 * Jira's FieldScreen is an interface.
 */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

/** Stand-in for Atlassian's screen: its tabs. */
public class FieldScreen {
    private final List<FieldScreenTab> tabs;

    public FieldScreen(List<FieldScreenTab> tabs) {
        this.tabs = tabs;
    }

    public List<FieldScreenTab> getTabs() {
        return tabs;
    }
}
