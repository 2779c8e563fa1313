package com.atlassian.jira.issue.index;

/** Stand-in for Atlassian's exception of this name. */
public class IndexException extends Exception {
}
