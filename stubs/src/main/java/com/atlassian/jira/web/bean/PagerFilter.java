package com.atlassian.jira.web.bean;

/** Stand-in for Atlassian's pager: how many results at most. */
public class PagerFilter {
    private final int max;

    public PagerFilter(int max) {
        this.max = max;
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter(Integer.MAX_VALUE);
    }

    public int getMax() {
        return max;
    }
}
