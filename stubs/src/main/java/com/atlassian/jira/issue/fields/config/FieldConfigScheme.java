package com.atlassian.jira.issue.fields.config;

import java.util.List;
import java.util.Map;

/** Stand-in for Atlassian's field context: the projects and issue types it is for (none: all), and its configuration. */
public class FieldConfigScheme {
    private final List<Long> projectIds;
    private final List<String> issueTypeIds;
    private final FieldConfig config;

    public FieldConfigScheme(List<Long> projectIds, List<String> issueTypeIds, FieldConfig config) {
        this.projectIds = projectIds;
        this.issueTypeIds = issueTypeIds;
        this.config = config;
    }

    /**
     * Always one entry under a fixed key here, while Jira keys these configs by issue type id.
     */
    public Map<String, FieldConfig> getConfigs() {
        return Map.of("config", config);
    }

    public List<Long> getAssociatedProjectIds() {
        return projectIds;
    }

    public List<String> getAssociatedIssueTypeIds() {
        return issueTypeIds;
    }

    public boolean isAllProjects() {
        return projectIds.isEmpty();
    }

    public boolean isAllIssueTypes() {
        return issueTypeIds.isEmpty();
    }
}
