/*
 * Links are kept in memory under ids counted up from 10001. validateCreate checks only the URL and
 * the title, unlike Jira, which also checks that the user may link the issue. Listing also ignores
 * the user's permissions.
 */
package standin.jira;

import com.atlassian.jira.bc.issue.link.RemoteIssueLinkService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.issue.link.RemoteIssueLinkBuilder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/** Stand-in for Jira's remote issue link service: validates, stores in memory under a new id, lists and deletes. */
public class RemoteLinks implements RemoteIssueLinkService {
    private final Map<Long, RemoteIssueLink> links = new ConcurrentSkipListMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    @Override
    public CreateValidationResult validateCreate(ApplicationUser user, RemoteIssueLink link) {
        ErrorCollection errors = new ErrorCollection();
        if (link.getUrl() == null || link.getUrl().isBlank()) {
            errors.addErrorMessage("The URL of the link is required.");
        }
        if (link.getTitle() == null || link.getTitle().isBlank()) {
            errors.addErrorMessage("The title of the link is required.");
        }
        return new CreateValidationResult(errors, link);
    }

    @Override
    public RemoteIssueLink create(ApplicationUser user, CreateValidationResult validationResult) {
        if (!validationResult.isValid()) {
            throw new IllegalStateException("the link was not validated: " + validationResult.getErrorCollection().getErrorMessages());
        }
        RemoteIssueLink link = new RemoteIssueLinkBuilder(validationResult.getRemoteIssueLink()).id(ids.incrementAndGet()).build();
        links.put(link.getId(), link);
        return link;
    }

    @Override
    public RemoteIssueLinkListResult getRemoteIssueLinksForIssue(ApplicationUser user, Issue issue) {
        return new RemoteIssueLinkListResult(links.values().stream()
                .filter(link -> link.getIssueId().equals(issue.getId())).collect(Collectors.toList()));
    }

    @Override
    public DeleteValidationResult validateDelete(ApplicationUser user, Long remoteIssueLinkId) {
        ErrorCollection errors = new ErrorCollection();
        if (!links.containsKey(remoteIssueLinkId)) {
            errors.addErrorMessage("No remote link with id " + remoteIssueLinkId + ".");
        }
        return new DeleteValidationResult(errors, remoteIssueLinkId);
    }

    @Override
    public void delete(ApplicationUser user, DeleteValidationResult validationResult) {
        if (validationResult.isValid()) {
            links.remove(validationResult.getRemoteIssueLinkId());
        }
    }
}
