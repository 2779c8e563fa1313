package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Atlassian's interface: the user of the current request. */
public interface JiraAuthenticationContext {
    ApplicationUser getLoggedInUser();
}
