package standin.jira;

import com.atlassian.jira.bc.issue.link.RemoteIssueLinkService;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.issue.link.RemoteIssueLinkBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Jira's own REST that the Confluence plug-in calls (remote links of an issue), and for the Jira side of
 * C4J, another part of the product: page versions per issue, its licence (a licence server's stand-in: always
 * unlicensed) and its configuration. All but the configuration need a signed-in user.
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class JiraRest {
    private final JiraServices jira;
    private final RemoteIssueLinkService links;
    private final Map<String, Map<String, Integer>> pageVersions = new ConcurrentHashMap<>();

    public JiraRest(JiraServices jira, RemoteIssueLinkService links) {
        this.jira = jira;
        this.links = links;
    }

    @GET
    @Path("api/2/issue/{issueKey}/remotelink")
    public Response getRemoteLinks(@PathParam("issueKey") String issueKey) {
        return withIssue(issueKey, issue -> {
            // Each link carries only its id, globalId, application, relationship, and the object's
            // url and title. Jira's answer also gives each link's self URL and the object's icon
            // and status, and Jira can filter the links by a globalId query parameter, which is
            // not read here.
            JSONArray result = new JSONArray();
            for (RemoteIssueLink link : links.getRemoteIssueLinksForIssue(jira.getLoggedInUser(), issue).getRemoteIssueLinks()) {
                result.put(new JSONObject().put("id", link.getId()).put("globalId", link.getGlobalId())
                        .put("application", new JSONObject().put("type", link.getApplicationType()).put("name", link.getApplicationName()))
                        .put("relationship", link.getRelationship())
                        .put("object", new JSONObject().put("url", link.getUrl()).put("title", link.getTitle())));
            }
            return Response.ok(result.toString()).build();
        });
    }

    @POST
    @Path("api/2/issue/{issueKey}/remotelink")
    public Response createRemoteLink(@PathParam("issueKey") String issueKey, String body) {
        return withIssue(issueKey, issue -> {
            JSONObject json = new JSONObject(body);
            JSONObject application = json.optJSONObject("application", new JSONObject());
            JSONObject object = json.optJSONObject("object", new JSONObject());
            RemoteIssueLink link = new RemoteIssueLinkBuilder().issueId(issue.getId()).globalId(json.optString("globalId", null))
                    .relationship(json.optString("relationship", null)).applicationType(application.optString("type", null))
                    .applicationName(application.optString("name", null)).url(object.optString("url", null))
                    .title(object.optString("title", null)).build();
            RemoteIssueLinkService.CreateValidationResult validation = links.validateCreate(jira.getLoggedInUser(), link);
            if (!validation.isValid()) {
                return error(400, validation.getErrorCollection().getErrorMessages());
            }
            RemoteIssueLink created = links.create(jira.getLoggedInUser(), validation);
            // Answers 200 with the id only. Jira answers 201 with the id and self, and when a link
            // with the same globalId already exists, Jira updates that link and answers 200.
            return ok(new JSONObject().put("id", created.getId()));
        });
    }

    @GET
    @Path("pagesresource/1.0/integrity/linkedPageVersion")
    public Response getPageVersion(@QueryParam("issueKey") String issueKey, @QueryParam("pageId") String pageId) {
        return signedIn(() -> ok(pageVersion(issueKey, pageId)));
    }

    @PUT
    @Path("pagesresource/1.0/integrity/linkedPageVersion")
    public Response putPageVersion(@QueryParam("issueKey") String issueKey, @QueryParam("pageId") String pageId,
                                   @QueryParam("version") Integer version) {
        return signedIn(() -> {
            pageVersions.computeIfAbsent(issueKey, key -> new ConcurrentHashMap<>()).put(pageId, version);
            return ok(pageVersion(issueKey, pageId));
        });
    }

    @GET
    @Path("pagesresource/1.0/integrity/linkedPagesVersions")
    public Response getPagesVersions(@QueryParam("issueKey") String issueKey) {
        return signedIn(() -> ok(new JSONObject(pageVersions.getOrDefault(issueKey, Map.of()))));
    }

    @GET
    @Path("pagesresource/1.0/resource/license")
    public Response getLicense() {
        return signedIn(() -> ok(new JSONObject().put("licensed", false)));
    }

    @GET
    @Path("c4j/configuration/1.0/config")
    public Response getConfiguration() {
        return Response.ok(JiraSample.CONFIGURATION).build();
    }

    private JSONObject pageVersion(String issueKey, String pageId) {
        Integer version = pageVersions.getOrDefault(issueKey, Map.of()).get(pageId);
        return new JSONObject().put("issueKey", issueKey).put("pageId", pageId).put("version", version == null ? JSONObject.NULL : version);
    }

    private Response withIssue(String issueKey, Function<MutableIssue, Response> answer) {
        return signedIn(() -> {
            MutableIssue issue = jira.getIssueObject(issueKey);
            return issue == null ? error(404, List.of("Issue Does Not Exist")) : answer.apply(issue);
        });
    }

    private Response signedIn(Supplier<Response> answer) {
        return jira.getLoggedInUser() == null ? error(401, List.of("You are not signed in.")) : answer.get();
    }

    private static Response ok(JSONObject entity) {
        return Response.ok(entity.toString()).build();
    }

    private static Response error(int status, Collection<String> messages) {
        // The body holds errorMessages only; Jira's error body also has an errors map of messages
        // per field.
        return Response.status(status).entity(new JSONObject().put("errorMessages", messages).toString()).build();
    }
}
