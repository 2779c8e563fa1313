package com.atlassian.jira.config;

import com.atlassian.jira.issue.resolution.Resolution;

import java.util.Collection;

/** Stand-in for Atlassian's constants manager interface. */
public interface ConstantsManager {
    Collection<Resolution> getResolutions();
}
