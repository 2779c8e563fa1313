package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

/** Stand-in for Atlassian's space class: its home page. */
public class Space {
    private final Page homePage;

    public Space(Page homePage) {
        this.homePage = homePage;
    }

    public Page getHomePage() {
        return homePage;
    }
}
