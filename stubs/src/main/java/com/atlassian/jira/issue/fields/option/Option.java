package com.atlassian.jira.issue.fields.option;

/** Stand-in for Atlassian's option of a system field (a priority): id, name, image. */
public class Option {
    private final String id;
    private final String name;
    private final String imagePath;

    public Option(String id, String name, String imagePath) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
