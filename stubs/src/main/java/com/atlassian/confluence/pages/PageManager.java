package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/** Stand-in for Atlassian's page manager interface. */
public interface PageManager {
    ContentEntityObject getById(long id);
}
