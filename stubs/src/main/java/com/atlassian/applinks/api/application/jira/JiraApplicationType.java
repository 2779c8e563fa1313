package com.atlassian.applinks.api.application.jira;

/** Stand-in for Atlassian's application type of Jira. */
public interface JiraApplicationType {
}
