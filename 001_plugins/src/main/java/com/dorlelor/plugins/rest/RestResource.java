/*
 * JAX-RS endpoints under /resource that carry no logic of their own. Each data endpoint reads its
 * query parameters, passes them unchanged to the single RestResourceImpl built in the constructor,
 * and wraps the returned value in a 200 response. The health and status endpoints answer without
 * touching that helper. The host's injected platform components are only handed on to the helper.
 */
package com.dorlelor.plugins.rest;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.jira.bc.issue.link.RemoteIssueLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.config.manager.PrioritySchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.dorlelor.plugins.impl.RestResourceImpl;
import com.dorlelor.plugins.model.IssueModel;
import com.dorlelor.plugins.model.ScreenTabModel;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named
@Path("/resource")
public class RestResource {

	/**
	 * Created once in the constructor and shared by every request this instance serves; all Jira
	 * work in the endpoints goes through it.
	 */
	private final RestResourceImpl restResource;
	@Inject
	public RestResource(@ComponentImport ProjectManager projectManager, @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, @ComponentImport IssueTypeManager issueTypeManager, @ComponentImport CustomFieldManager customFieldManager, @ComponentImport FieldLayoutManager fieldLayoutManager, @ComponentImport OptionsManager optionsManager, @ComponentImport PrioritySchemeManager prioritySchemeManager, @ComponentImport OptionSetManager optionSetManager, @ComponentImport ProjectComponentManager projectComponentManager, @ComponentImport ConstantsManager constantsManager, @ComponentImport VersionManager versionManager, @ComponentImport ApplicationProperties applicationProperties, @ComponentImport IssueManager issueManager, @ComponentImport ApplicationLinkService applicationLinkService, @ComponentImport RemoteIssueLinkService remoteIssueLinkService, @ComponentImport IssueIndexingService issueIndexingService, @ComponentImport JiraAuthenticationContext jiraAuthenticationContext, @ComponentImport SearchService searchService, @ComponentImport IssueSecuritySchemeService issueSecuritySchemeService, @ComponentImport PermissionManager permissionManager, @ComponentImport IssueSecuritySchemeManager issueSecuritySchemeManager, @ComponentImport IssueSecurityLevelManager issueSecurityLevelManager) {
		this.restResource = new RestResourceImpl(projectManager, issueTypeScreenSchemeManager, issueTypeManager, customFieldManager, fieldLayoutManager, optionsManager, prioritySchemeManager, optionSetManager, projectComponentManager, constantsManager, versionManager, applicationProperties, issueManager, applicationLinkService, remoteIssueLinkService, issueIndexingService, jiraAuthenticationContext, searchService, issueSecuritySchemeService, permissionManager, issueSecuritySchemeManager, issueSecurityLevelManager);
	}

	/**
	 * Sends an empty 200 with no body, usable as a liveness check.
	 */
	@GET
    @Path ("/health")
	@Produces(MediaType.APPLICATION_JSON)
    public Response health () {
        return Response.ok().build();
    }
	@GET
	@Path("/status")
	@Produces(MediaType.APPLICATION_JSON)
	public Response status() {
		// Fixed JSON literal, so the body is always {"running":true} whatever state the helper is
		// in.
		return Response.ok("{\"running\":true}").build();
	}

	@GET
	@Path("/getFields")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFields(
        @QueryParam("projectId") String projectId,
        @QueryParam("issueTypeId") String issueTypeId,
        @QueryParam("operation") String operation
    ) {
		// A parameter missing from the query arrives as null and is passed on as null, because
		// nothing is checked here; the helper alone decides what an absent projectId, issueTypeId
		// or operation means.
		List<ScreenTabModel> fields = restResource.getFieldsRelatedToIssueType(projectId,issueTypeId,operation);
		return Response.ok(fields).build();
	}

	/**
	 * Although this is a POST, every input is read from the query string, not the request body.
	 */
	@POST
	@Path("/remoteLinkToConfluence")
	@Produces(MediaType.APPLICATION_JSON)
	public Response remoteLinkToConfluence(
		@QueryParam("pageId") String pageId,
		@QueryParam("pageTitle") String pageTitle,
		@QueryParam("issueKey") String issueKey,
		@QueryParam("operation") String operation
	) {
		// The helper's IssueModel becomes the response body without inspection, so this method
		// adds no status of its own beyond 200.
		IssueModel result = restResource.remoteLinkToConfluence(pageId, pageTitle, issueKey, operation);
		return Response.ok(result).build();
	}

	@GET
	@Path("/getIssues")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIssues(
        @QueryParam("subQuery") String subQuery,
        @QueryParam("query") String query
    ) {
    // Both strings are forwarded untouched in the order subQuery, query, and the returned list is
    // serialized as the body.
    List<IssueModel> issues = restResource.getIssues(subQuery, query);
		return Response.ok(issues).build();
	}
}
