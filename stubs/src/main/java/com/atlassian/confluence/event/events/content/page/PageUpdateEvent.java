package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/** Stand-in for Atlassian's event: a page was updated. */
public class PageUpdateEvent {
    private final Page page;

    public PageUpdateEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
