package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.Collection;

/** Stand-in for Atlassian's version manager interface. */
public interface VersionManager {
    Collection<Version> getVersions(Project project);
}
