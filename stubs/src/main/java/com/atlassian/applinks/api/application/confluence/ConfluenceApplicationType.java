package com.atlassian.applinks.api.application.confluence;

/** Stand-in for Atlassian's application type of Confluence. */
public interface ConfluenceApplicationType {
}
