/*
 * REST endpoints under /resource that list, create and describe Jira remote links to Confluence
 * pages, report link details, and build a space's page tree. Calls that need Jira go through
 * SendRest over the primary Jira application link, and an UnauthorizedException becomes a 401
 * carrying the authorisation URI. Remote links pair up through their globalId: createRemoteLink
 * writes appId=...&pageId=..., and getPagesForIssue parses the page id back out of that text to
 * look up current titles in Confluence.
 */
package com.dorlelor.plugins.pagePreview.rest;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.applinks.host.spi.HostApplication;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.net.Request;
import com.google.gson.Gson;
import com.dorlelor.plugins.pagePreview.exception.UnauthorizedException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path("/resource")
@Scanned
public class PagesInIssueResource {

    private static final Logger log = LoggerFactory.getLogger(PagesInIssueResource.class);
    private final ApplicationLinkService applicationLinkService;
    private final PageManager pageManager;
    /**
     * Supplies this Confluence instance's id and base URL, which are used for new remote links and
     * by getApplicationId.
     */
    private final HostApplication hostApplication;

    @Inject
    public PagesInIssueResource(@ComponentImport ApplicationLinkService applicationLinkService, @ComponentImport PageManager pageManager, @ComponentImport HostApplication hostApplication) {
        this.pageManager = pageManager;
        this.applicationLinkService = applicationLinkService;
        this.hostApplication = hostApplication;
    }

    @GET
    @Path("/linkedPages")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPagesForIssue(@QueryParam("issueKey") String issueKey) {
        try {
            // Gson parses Jira's remote links for the issue. Only links that point at Confluence
            // with the relationship mentioned in or Wiki Page are kept, capped at the first 50 in
            // Jira's order. Each is turned into a model holding the page id, the current title and
            // the globalId.
            return Response.ok(Arrays.stream(new Gson().fromJson(SendRest.sendToJira(Request.MethodType.GET, "/rest/api/2/issue/" + issueKey + "/remotelink", applicationLinkService), RemoteLink[].class))
                    .filter(it -> it.application != null && it.application.type != null && it.application.type.equals("com.atlassian.confluence") && it.relationship != null && (it.relationship.equals("mentioned in") || it.relationship.equals("Wiki Page")))
                    .limit(50)
                    .map(link -> createModelByUrl(link.globalId))
                    .collect(Collectors.toList()))
                    .build();
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        } catch (Exception e) {
            log.warn("can't get pages for issue " + issueKey, e);
            return Response.serverError().entity(e.getMessage()).build();
        }
    }

    @GET
    @UnrestrictedAccess
    @Path("/configuration")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getJiraConfiguration() {
        try {
            // The RPC URL of the primary Jira link is used only to build the address; the request
            // itself carries no link authentication.
            String baseUrl = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class).getRpcUrl().toString();

            // The returned ConfigResourceModel becomes the JSON entity, and an IOException from
            // the connection or from parsing gives a 500.
            return Response.ok(SendRest.getNoAuth(baseUrl + "/rest/c4j/configuration/1.0/config")).build();
        } catch (IOException e) {
            e.printStackTrace();
            log.warn("Can't get configuration from Jira ", e);
            return Response.serverError().entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/license")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getJiraLicense() {
        try {
            return Response.ok(SendRest.sendToJira(Request.MethodType.GET, "/rest/pagesresource/1.0/resource/license", applicationLinkService)).build();
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("Can't get license from Jira ", e);
            return Response.serverError().entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/health")
    @UnrestrictedAccess
    @Produces(MediaType.APPLICATION_JSON)
    public Response health() {
        // Touches no other service and always returns 200 with the body ok.
        return Response.ok("ok").build();
    }

    @GET
    @Path("/remoteUrl")
    @UnrestrictedAccess
    public Response getJiraURL() {
        try {
            String baseUrl = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class).getRpcUrl().toString();
            return Response.ok(baseUrl).build();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure still answers 200, with the exception message as the body instead of a
            // URL.
            return Response.ok(e.getMessage()).build();
        }
    }

    @GET
    @Path("/getApplicationId")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getApplicationId() {
        // This host id is the same value that createRemoteLink puts in each globalId.
        return Response.ok(hostApplication.getId().toString()).build();
    }

    @GET
    @Path("/getPageTree")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPageTree(@QueryParam("spaceKey") String spaceKey) {
        SpaceManager spaceManager = ComponentLocator.getComponent(SpaceManager.class);
        PermissionManager permissionManager = ComponentLocator.getComponent(PermissionManager.class);
        Space space = spaceManager.getSpace(spaceKey);
        // A missing space and a home page the user cannot view both give 404, so the reply does
        // not show which case applied.
        if (space == null || !canView(permissionManager, space.getHomePage())) {
            return Response.status(404).build();
        }
        Page homepage = space.getHomePage();

        // The home page becomes the root under the fixed id root, and its descendants are attached
        // below it.
        TreeNode root = new TreeNode("root", homepage.getTitle());
        populateChildren(root, homepage, permissionManager);
        return Response.ok(root.toString()).build();
    }

    // Recursively adds the child pages of the given page below the parent node
    private static void populateChildren(TreeNode parent, Page page, PermissionManager permissionManager) {
        List<Page> childPages = page.getChildren();
        for (Page childPage : childPages) {
            // A hidden child is skipped together with its whole subtree, even if deeper pages are
            // viewable.
            if (!canView(permissionManager, childPage)) {
                continue;
            }
            TreeNode childNode = new TreeNode(childPage.getIdAsString(), childPage.getTitle());
            parent.getChildren().add(childNode);
            // Depth-first: each child's subtree is filled before the next sibling is added, so
            // sibling order follows getChildren.
            populateChildren(childNode, childPage, permissionManager);
        }
    }

    // Whether the signed-in user may view the page
    private static boolean canView(PermissionManager permissionManager, Page page) {
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page);
    }


    @POST
    @Path("/createRemoteLink")
    public Response createRemoteLink(@QueryParam("pageId") String pageId, @QueryParam("pageTitle") String pageTitle, @QueryParam("issueKey") String issueKey) {
        // Only pageTitle is checked; pageId and issueKey are used as given.
        if (pageTitle == null) {
            return Response.status(400).entity("pageTitle is needed").build();
        }
        String baseUrl = hostApplication.getBaseUrl().toString();
        String appId = hostApplication.getId().toString();
        String restUrl = "/rest/api/2/issue/" + issueKey + "/remotelink";
        // Example: appId abc and pageId 42 give the globalId appId=abc&pageId=42 and the url
        // baseUrl/pages/viewpage.action?pageId=42, and createModelByUrl later reads 42 back out of
        // that globalId. The page id and title pass through escapeJson, so quotes or backslashes
        // in them stay inside their JSON strings.
        String body = "{\"application\": { \"type\": \"com.atlassian.confluence\" },\"globalId\": \"appId="+appId+"&pageId="+escapeJson(pageId)+"\",\"relationship\": \"mentioned in\",\"object\": {\"title\": \""+escapeJson(pageTitle)+"\",\"url\": \""+baseUrl+"/pages/viewpage.action?pageId="+escapeJson(pageId)+"\"}}";
        try {
            // sendPost treats any status other than 200 as a failure, and its returned body is not
            // used here.
            SendRest.sendPost(Request.MethodType.POST, restUrl, body, applicationLinkService);
        } catch (UnauthorizedException e) {
            return Response.status(401).entity(e.getMessage()).build();
        } catch (Exception e) {
            log.error("cannot create remote link " + e);
            return Response.serverError().entity(e.getMessage()).build();
        }
        return Response.noContent().build();
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // Gson writes the value as a quoted JSON string, and slicing off the first and last
        // characters leaves the escaped content; for example a"b becomes "a\"b" and then a\"b. A
        // null value has no quotes in Gson's output, so it is returned unsliced.
        String quoted = new Gson().toJson(value);
        return value == null ? quoted : quoted.substring(1, quoted.length() - 1);
    }

    private PagesInIssueResourceModel createModelByUrl(String url) {
        // indexOf finds where pageId= starts, and adding 7 skips its seven characters. For
        // appId=abc&pageId=123 that start is 10, so the substring from 17 is 123.
        Long pageId = Long.valueOf(url.substring(url.indexOf("pageId=") + 7));
        return new PagesInIssueResourceModel(pageId, findTitleById(pageId), url);
    }

    private String findTitleById(Long pageId) {
        ContentEntityObject page = pageManager.getById(pageId);
        // A page that no longer exists gets an empty title instead of failing the whole list.
        return page != null ? page.getTitle() : "";
    }
}
