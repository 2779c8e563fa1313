package com.atlassian.jira.issue.link;

/** Stand-in for Atlassian's remote issue link. */
public class RemoteIssueLink {
    private final Long id;
    private final Long issueId;
    private final String globalId;
    private final String title;
    private final String url;
    private final String relationship;
    private final String applicationType;
    private final String applicationName;

    /**
     * Keeps only eight of the fields Jira's link carries, with no summary or icon among them.
     */
    public RemoteIssueLink(Long id, Long issueId, String globalId, String title, String url, String relationship,
                           String applicationType, String applicationName) {
        this.id = id;
        this.issueId = issueId;
        this.globalId = globalId;
        this.title = title;
        this.url = url;
        this.relationship = relationship;
        this.applicationType = applicationType;
        this.applicationName = applicationName;
    }

    public Long getId() {
        return id;
    }

    public Long getIssueId() {
        return issueId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
