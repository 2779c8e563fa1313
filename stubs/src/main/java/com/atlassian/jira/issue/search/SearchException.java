package com.atlassian.jira.issue.search;

/** Stand-in for Atlassian's exception of this name. */
public class SearchException extends Exception {
}
