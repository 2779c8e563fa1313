package com.atlassian.jira.bc.project.component;

import java.util.Collection;

/** Stand-in for Atlassian's component manager interface. */
public interface ProjectComponentManager {
    Collection<ProjectComponent> findAllForProject(Long projectId);
}
