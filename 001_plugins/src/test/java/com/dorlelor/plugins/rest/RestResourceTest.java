/*
 * Tests the plug-in's REST resource by starting Jira with the plug-in on a free local port and
 * sending real HTTP requests to it. Almost every check goes through resource, which adds the
 * resource prefix and fails on any status but 200. Screen tests then flatten the tab list into one
 * map with fields, and search tests reduce their results to issue keys with issueKeys. The port
 * and base URL are static fields set once before all tests and shared by them, and the host is
 * stopped after the last test. The add and delete calls change remote links on this shared host.
 */
package com.dorlelor.plugins.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.PluginHost;
import standin.jira.JiraStandIn;

/** The Jira plug-in's REST resource, served by the Jira stand-in with the stand-in's sample content. */
class RestResourceTest {
    private static PluginHost jira;
    /**
     * Base URL including the /jira context path; every request URL, and the absolute icon and
     * avatar URLs asserted below, start with it.
     */
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the host
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "http://localhost:" + socket.getLocalPort() + "/jira";
        }
        // Set before the host starts, because the host is expected at url and the icon and avatar
        // URLs are compared against this value.
        System.setProperty("jira.url", url);
        // true starts Jira with the plug-in loaded, unlike StandIns, which passes false for a Jira
        // without it.
        jira = JiraStandIn.start(true);
    }

    @AfterAll
    static void stop() throws Exception {
        jira.stop();
    }

    private static HttpResponse<String> call(String method, String path, String user) throws Exception {
        // No body is sent for any method, POST included.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path)).method(method, HttpRequest.BodyPublishers.noBody());
        if (user != null) {
            // The Basic credentials are the user name with the fixed password x, so admin becomes
            // admin:x before Base64 encoding; a null user sends no Authorization header and the
            // request is anonymous.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes()));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String resource(String method, String query, String user) throws Exception {
        // query carries the endpoint name and its query string, appended after the resource's
        // versioned path.
        HttpResponse<String> response = call(method, "/rest/restresource/1.0/resource/" + query, user);
        // The body is the assertion message, so a failing status shows what the server answered.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /** The fields of the screen by id, each with the name of its tab. */
    private static Map<String, JSONObject> fields(String projectId, String issueTypeId, String operation, String user) throws Exception {
        // LinkedHashMap keeps the fields in the order they appear across tabs, which the list
        // comparisons below rely on; a field id seen twice keeps its first position but takes the
        // later object.
        Map<String, JSONObject> fields = new LinkedHashMap<>();
        JSONArray tabs = new JSONArray(resource("GET", "getFields?projectId=" + projectId + "&issueTypeId=" + issueTypeId + "&operation=" + operation, user));
        for (int i = 0; i < tabs.length(); i++) {
            JSONArray tabFields = tabs.getJSONObject(i).getJSONArray("fields");
            for (int j = 0; j < tabFields.length(); j++) {
                JSONObject field = tabFields.getJSONObject(j);
                // put adds tab to the field object itself and returns that object, so the stored
                // value carries its tab name; for example, summary gets the tab Field Tab.
                fields.put(field.getString("id"), field.put("tab", tabs.getJSONObject(i).getString("tabName")));
            }
        }
        return fields;
    }

    @Test
    void healthAndStatus() throws Exception {
        // For health, only the 200 status is checked, through resource.
        resource("GET", "health", null);
        // Comparing with true needs a JSON boolean; a string "true" would not be equal.
        assertEquals(true, new JSONObject(resource("GET", "status", null)).get("running"));
    }

    @Test
    void createScreenListsItsTabsAndFields() throws Exception {
        // Project 10000 with issue type 10001, signed in as admin, so the security field is
        // included.
        Map<String, JSONObject> fields = fields("10000", "10001", "create", "admin");
        // The whole list is compared, so the order across tabs matters as much as which fields are
        // present.
        assertEquals(List.of("summary", "issuetype", "priority", "components", "security", "description", "customfield_10102",
                "customfield_10103", "customfield_10104", "assignee", "reporter", "labels", "duedate", "fixVersions",
                "customfield_10106"), List.copyOf(fields.keySet()));
        JSONObject summary = fields.get("summary");
        assertEquals("Field Tab", summary.getString("tab"));
        assertEquals("input", summary.getString("type"));
        assertTrue(summary.getBoolean("required"));
        assertEquals("What it is about, in a line", summary.getString("description"));
        assertEquals("issueType", fields.get("issuetype").getString("type"));
        JSONObject priority = fields.get("priority");
        assertEquals("singleSelectSearch", priority.getString("type"));
        // Icon URLs come back absolute, built on the host's base URL, while the autocomplete URLs
        // below stay relative paths.
        assertEquals(url + "/images/icons/priorities/highest.svg", priority.getJSONArray("options").getJSONObject(0).getString("iconUrl"));
        assertEquals("High", priority.getJSONObject("defaultValue").getString("name"));
        assertEquals("More", fields.get("assignee").getString("tab"));
        // The assignee search is limited to the key DEMO of project 10000; customfield_10106 uses
        // the general user picker path instead.
        assertEquals("/rest/api/latest/user/assignable/search?project=DEMO", fields.get("assignee").getString("autoCompleteUrl"));
        assertEquals("/rest/api/2/user/picker", fields.get("customfield_10106").getString("autoCompleteUrl"));
        assertEquals("How bad it is", fields.get("customfield_10102").getString("description"));
    }

    @Test
    void selectsGetTheirContextsDefaults() throws Exception {
        // Issue type 10002 in project 10000 selects the contexts whose defaults are checked here.
        Map<String, JSONObject> fields = fields("10000", "10002", "create", "admin");
        JSONObject single = fields.get("customfield_10102");
        assertEquals("singleSelect", single.getString("type"));
        assertEquals("Major", single.getJSONObject("defaultValue").getString("name"));
        JSONArray multi = fields.get("customfield_10103").getJSONArray("defaultValue");
        assertEquals("Linux", multi.getJSONObject(0).getString("name"));
        assertEquals("Mac", multi.getJSONObject(1).getString("name"));
        // A cascading default is an array of parents, each holding only its chosen children.
        JSONObject cascading = fields.get("customfield_10104").getJSONArray("defaultValue").getJSONObject(0);
        assertEquals("Europe", cascading.getString("name"));
        assertEquals("Paris", cascading.getJSONArray("childOptions").getJSONObject(0).getString("name"));
        // The default keeps one child while the option of the same parent lists two, so the
        // default does not copy the option tree.
        assertEquals(1, cascading.getJSONArray("childOptions").length());
        assertEquals(2, fields.get("customfield_10104").getJSONArray("options").getJSONObject(0).getJSONArray("childOptions").length());
        // In project 10001 the default is a parent with no chosen child, which still comes with an
        // empty childOptions array.
        JSONObject parentOnly = fields("10001", "10002", "create", "admin").get("customfield_10104").getJSONArray("defaultValue").getJSONObject(0);
        assertEquals("America", parentOnly.getString("name"));
        assertEquals(0, parentOnly.getJSONArray("childOptions").length());
    }

    @Test
    void epicNameShowsOnEpicsOnly() throws Exception {
        // customfield_10100 appears for issue type 10000 and not for 10001 in the same project.
        assertTrue(fields("10000", "10000", "create", "admin").containsKey("customfield_10100"));
        assertFalse(fields("10000", "10001", "create", "admin").containsKey("customfield_10100"));
    }

    @Test
    void fieldsWithoutContextForTheProjectShowOnlyWhereTheyHaveOne() throws Exception {
        // customfield_10105 shows only for project 10001 with issue type 10001; the last line
        // shows that customfield_10103, which is present in project 10000, is left out there.
        assertFalse(fields("10000", "10001", "create", "admin").containsKey("customfield_10105"));
        assertTrue(fields("10001", "10001", "create", "admin").containsKey("customfield_10105"));
        assertFalse(fields("10001", "10002", "create", "admin").containsKey("customfield_10105"));
        assertFalse(fields("10001", "10001", "create", "admin").containsKey("customfield_10103"));
    }

    @Test
    void securityShowsOnlyWithASchemeAndThePermission() throws Exception {
        // toList turns each option into a Map, so names are read with get; the order Internal then
        // Management is part of the assertion.
        assertEquals(List.of("Internal", "Management"), fields("10000", "10001", "create", "admin").get("security")
                .getJSONArray("options").toList().stream().map(option -> ((Map<?, ?>) option).get("name")).toList());
        // The field is dropped for an anonymous call, for the guest user, and for admin in project
        // 10001.
        assertFalse(fields("10000", "10001", "create", null).containsKey("security"));
        assertFalse(fields("10000", "10001", "create", "guest").containsKey("security"));
        assertFalse(fields("10001", "10001", "create", "admin").containsKey("security"));
    }

    @Test
    void priorityFallsBackToMediumWithoutSchemeDefault() throws Exception {
        // Project 10001 with issue type 10002 has no scheme default, so Medium is used.
        assertEquals("Medium", fields("10001", "10002", "create", "admin").get("priority").getJSONObject("defaultValue").getString("name"));
    }

    @Test
    void editScreenDiffersAndUnknownOperationsTakeTheCreateScreen() throws Exception {
        // The edit screen has its own fields and order, including resolution and timetracking,
        // which the create screen lacks.
        Map<String, JSONObject> edit = fields("10000", "10001", "edit", "admin");
        assertEquals(List.of("summary", "priority", "description", "resolution", "labels", "customfield_10102", "fixVersions",
                "timetracking", "assignee"), List.copyOf(edit.keySet()));
        assertEquals("Planning", edit.get("timetracking").getString("tab"));
        // Index 1 is the second resolution option.
        assertEquals("Won't Do", edit.get("resolution").getJSONArray("options").getJSONObject(1).getString("name"));
        // keySet equality compares sets only, so view matches create in its fields but not
        // necessarily in their order.
        assertEquals(fields("10000", "10001", "create", "admin").keySet(), fields("10000", "10001", "view", "admin").keySet());
    }

    @Test
    void remoteLinkToConfluenceAddsAndDeletesTheLink() throws Exception {
        // Adding a link answers with the issue as JSON: its id, key, summary and an absolute
        // avatar URL for its type.
        JSONObject issue = new JSONObject(resource("POST", "remoteLinkToConfluence?pageId=42&pageTitle=Spec&issueKey=DEMO-2&operation=add", "admin"));
        assertEquals("10002", issue.getString("id"));
        assertEquals("DEMO-2", issue.getString("key"));
        assertEquals("Write the release notes", issue.getString("summary"));
        assertEquals(url + "/images/icons/issuetypes/task.svg", issue.getString("avatarUrl"));
        // Read straight from Jira's remote link API, outside the plug-in resource, to see what was
        // stored.
        JSONArray links = new JSONArray(call("GET", "/rest/api/2/issue/DEMO-2/remotelink", "admin").body());
        assertEquals(1, links.length());
        JSONObject link = links.getJSONObject(0);
        assertEquals("mentioned in", link.getString("relationship"));
        assertEquals("Spec", link.getJSONObject("object").getString("title"));
        assertTrue(link.getJSONObject("object").getString("url").endsWith("/wiki/pages/viewpage.action?pageId=42"));
        assertEquals("com.atlassian.confluence", link.getJSONObject("application").getString("type"));
        assertTrue(link.getString("globalId").endsWith("&pageId=42"));

        // Deleting names the issue by its id 10002 instead of its key, so both forms are accepted.
        resource("POST", "remoteLinkToConfluence?pageId=42&pageTitle=Spec&issueKey=10002&operation=delete", "admin");
        // The exact body [] shows that no link remains.
        assertEquals("[]", call("GET", "/rest/api/2/issue/DEMO-2/remotelink", "admin").body());
    }

    @Test
    void aLinkWithoutTitleIsNotCreated() throws Exception {
        // Without pageTitle the call still answers 200 with the issue, but Jira holds no link for
        // it.
        assertEquals("OPS-1", new JSONObject(resource("POST", "remoteLinkToConfluence?pageId=7&issueKey=OPS-1&operation=add", "admin")).getString("key"));
        assertEquals("[]", call("GET", "/rest/api/2/issue/OPS-1/remotelink", "admin").body());
    }

    private static List<?> issueKeys(String query) throws Exception {
        // Keys are taken in the order the response lists the issues.
        return new JSONArray(resource("GET", "getIssues?" + query, "admin")).toList().stream().map(issue -> ((Map<?, ?>) issue).get("key")).toList();
    }

    @Test
    void getIssuesMatchesSummaryOrKey() throws Exception {
        assertEquals(List.of("DEMO-1"), issueKeys("subQuery=&query=SAFARI"));
        // Lowercase demo- matches the keys DEMO-1 to DEMO-3, so key matching ignores case.
        assertEquals(List.of("DEMO-1", "DEMO-2", "DEMO-3"), issueKeys("subQuery=&query=demo-"));
    }

    @Test
    void getIssuesKeepsToTheSubQuery() throws Exception {
        // subQuery is URL-encoded JQL, here project = DEMO AND issuetype = Task; only the issues
        // it selects are then filtered by the query e.
        assertEquals(List.of("DEMO-2"), issueKeys("subQuery=project%20%3D%20DEMO%20AND%20issuetype%20%3D%20Task&query=e"));
        // project = OPS limits the search for t to OPS-1.
        assertEquals(List.of("OPS-1"), issueKeys("subQuery=project%20%3D%20OPS&query=t"));
    }

    @Test
    void getIssuesAnswersNothingForAnInvalidQuery() throws Exception {
        // %5B is a lone [ and the second case uses status = Open; both answer 200 with an empty
        // list rather than an error.
        assertEquals(List.of(), issueKeys("subQuery=&query=%5B"));
        assertEquals(List.of(), issueKeys("subQuery=status%20%3D%20Open&query=e"));
    }

    @Test
    void getIssuesSearchesQuotesAndBackslashesLiterally() throws Exception {
        // %5C is a backslash and server's contains a quote; each query still finds exactly one
        // issue.
        assertEquals(List.of("DEMO-2"), issueKeys("subQuery=&query=release%5Cs"));
        assertEquals(List.of("OPS-1"), issueKeys("subQuery=&query=server's"));
    }
}
