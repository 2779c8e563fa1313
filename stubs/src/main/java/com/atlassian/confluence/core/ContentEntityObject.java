/*
 * A concrete class built from a constructor here, while Confluence's ContentEntityObject is
 * abstract.
 */
package com.atlassian.confluence.core;

/** Stand-in for Atlassian's content class: id, title, body in storage format, version. */
public class ContentEntityObject {
    private final long id;
    private String title;
    private String body;
    private int version = 1;

    public ContentEntityObject(long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBodyAsString(String body) {
        this.body = body;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
