/*
 * Relays page-version integrity requests to the matching /rest/pagesresource/1.0/integrity
 * endpoints on the primary linked Jira, making one Jira call per request. Jira's body is returned
 * unchanged with status 200. An UnauthorizedException becomes a 401 whose body is the
 * authorisation URI, so the caller can send the user to authorise the link. Other failures raised
 * by SendRest are not caught here and leave as its 502 WebApplicationException.
 */
package com.dorlelor.plugins.pagePreview.rest;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.net.Request;
import com.dorlelor.plugins.pagePreview.exception.UnauthorizedException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named
@Path("/integrity")
public class PageIntegrityResource {

    private final ApplicationLinkService applicationLinkService;

    @Inject
    public PageIntegrityResource(@ComponentImport ApplicationLinkService applicationLinkService) {
        this.applicationLinkService = applicationLinkService;
    }

    @GET
    @Path("/linkedPageVersion")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPageVersionForIssue(@QueryParam("issueKey") String issueKey, @QueryParam("pageId") String pageId) {
        try {
            // issueKey and pageId are concatenated into the query text as received.
            return Response.ok(SendRest.sendToJira(Request.MethodType.GET, "/rest/pagesresource/1.0/integrity/linkedPageVersion?issueKey=" + issueKey + "&pageId=" + pageId, applicationLinkService)).build();
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/linkedPagesVersions")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPagesVersionsForIssue(@QueryParam("issueKey") String issueKey) {
        try {
            // Uses the plural endpoint, which takes only the issue key.
            return Response.ok(SendRest.sendToJira(Request.MethodType.GET, "/rest/pagesresource/1.0/integrity/linkedPagesVersions?issueKey=" + issueKey, applicationLinkService)).build();
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        }
    }

    @PUT
    @Path("/linkedPageVersion")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updatePageVersionForIssue(@QueryParam("issueKey") String issueKey, @QueryParam("pageId") String pageId, @QueryParam("version") Integer version) {
        try {
            // The PUT is forwarded as a PUT with no body; the new version travels only in the
            // query string.
            return Response.ok(SendRest.sendToJira(Request.MethodType.PUT, "/rest/pagesresource/1.0/integrity/linkedPageVersion?issueKey=" + issueKey + "&pageId=" + pageId + "&version=" + version, applicationLinkService)).build();
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        }
    }


}
