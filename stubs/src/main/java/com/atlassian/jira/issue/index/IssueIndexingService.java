package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

/** Stand-in for Atlassian's interface of this name. */
public interface IssueIndexingService {
    void reIndex(Issue issue) throws IndexException;
}
