package com.atlassian.jira.event.type;

/** Stand-in for Atlassian's event dispatch options. */
public final class EventDispatchOption {
    public static final EventDispatchOption ISSUE_UPDATED = new EventDispatchOption();

    private EventDispatchOption() {
    }
}
