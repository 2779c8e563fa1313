package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

/** Stand-in for Atlassian's space class: a key and its home page. */
public class Space {
    private final String key;
    private final Page homePage;

    public Space(String key, Page homePage) {
        this.key = key;
        this.homePage = homePage;
    }

    public String getKey() {
        return key;
    }

    public Page getHomePage() {
        return homePage;
    }
}
