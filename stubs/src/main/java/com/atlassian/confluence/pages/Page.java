package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Atlassian's page class: content with child pages. */
public class Page extends ContentEntityObject {
    private final List<Page> children = new CopyOnWriteArrayList<>();

    public Page(long id, String title, String body) {
        super(id, title, body);
    }

    public List<Page> getChildren() {
        return children;
    }
}
