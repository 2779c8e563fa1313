package com.atlassian.jira.bc.issue.link;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

/** Stand-in for Atlassian's remote issue link service interface and its results. */
public interface RemoteIssueLinkService {
    CreateValidationResult validateCreate(ApplicationUser user, RemoteIssueLink remoteIssueLink);

    RemoteIssueLink create(ApplicationUser user, CreateValidationResult validationResult);

    RemoteIssueLinkListResult getRemoteIssueLinksForIssue(ApplicationUser user, Issue issue);

    DeleteValidationResult validateDelete(ApplicationUser user, Long remoteIssueLinkId);

    void delete(ApplicationUser user, DeleteValidationResult validationResult);

    class ValidationResult {
        private final ErrorCollection errorCollection;

        public ValidationResult(ErrorCollection errorCollection) {
            this.errorCollection = errorCollection;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }

    class CreateValidationResult extends ValidationResult {
        private final RemoteIssueLink remoteIssueLink;

        public CreateValidationResult(ErrorCollection errorCollection, RemoteIssueLink remoteIssueLink) {
            super(errorCollection);
            this.remoteIssueLink = remoteIssueLink;
        }

        public RemoteIssueLink getRemoteIssueLink() {
            return remoteIssueLink;
        }
    }

    class DeleteValidationResult extends ValidationResult {
        private final Long remoteIssueLinkId;

        public DeleteValidationResult(ErrorCollection errorCollection, Long remoteIssueLinkId) {
            super(errorCollection);
            this.remoteIssueLinkId = remoteIssueLinkId;
        }

        public Long getRemoteIssueLinkId() {
            return remoteIssueLinkId;
        }
    }

    class RemoteIssueLinkListResult {
        private final List<RemoteIssueLink> remoteIssueLinks;

        public RemoteIssueLinkListResult(List<RemoteIssueLink> remoteIssueLinks) {
            this.remoteIssueLinks = remoteIssueLinks;
        }

        public List<RemoteIssueLink> getRemoteIssueLinks() {
            return remoteIssueLinks;
        }
    }
}
