package com.atlassian.jira.project;

/** Stand-in for Atlassian's project manager interface. */
public interface ProjectManager {
    Project getProjectObj(Long id);
}
