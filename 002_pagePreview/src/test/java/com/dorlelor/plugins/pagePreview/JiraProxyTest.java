/*
 * Tests the page preview plug-in's REST resources on Confluence. Each answer is compared with what
 * Jira answers directly or with pages created in Confluence. StandIns.start brings up both hosts
 * once, and rest holds the resource base URL that every test builds on. Calls that reach Jira are
 * made both as admin and anonymously; anonymous calls must answer 401 with Jira's login page.
 */
package com.dorlelor.plugins.pagePreview;

import static com.dorlelor.plugins.pagePreview.StandIns.call;
import static com.dorlelor.plugins.pagePreview.StandIns.createPage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's REST resources, answering from Jira over the application link or from Confluence. */
class JiraProxyTest {
    private static String rest;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        rest = StandIns.wiki + "/rest/pagesresource/1.0/";
    }

    /**
     * Calls as admin and fails on any status but 200, with the body as the message.
     */
    private static String get(String path) throws Exception {
        HttpResponse<String> response = call("GET", rest + path, "admin", null);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void configurationIsJirasConfiguration() throws Exception {
        String jiras = call("GET", StandIns.jira + "/rest/c4j/configuration/1.0/config", null, null).body();
        // Both are fetched anonymously; similar compares the JSON content without regard to key
        // order.
        JSONObject configuration = new JSONObject(call("GET", rest + "resource/configuration", null, null).body());
        assertTrue(configuration.similar(new JSONObject(jiras)), configuration.toString());
    }

    @Test
    void licenseIsWhatJiraAnswers() throws Exception {
        assertEquals("{\"licensed\":false}", get("resource/license"));
    }

    @Test
    void healthRemoteUrlAndApplicationId() throws Exception {
        assertEquals("ok", get("resource/health"));
        assertEquals(StandIns.jira, get("resource/remoteUrl"));
        // A 36-character string of hex digits and dashes, the length of a UUID in text form.
        assertTrue(get("resource/getApplicationId").matches("[0-9a-f-]{36}"));
    }

    @Test
    void pageTreeNestsTheSpacesPagesUnderItsHomePage() throws Exception {
        // Pages created without a parent are nested under Home, as First shows; Second names Home
        // as its parent explicitly.
        long home = createPage("TREE", "Home", null, "<p>home</p>");
        long first = createPage("TREE", "First", null, "<p>1</p>");
        long nested = createPage("TREE", "Nested", first, "<p>1.1</p>");
        long second = createPage("TREE", "Second", home, "<p>2</p>");
        // Secret, visible only to boss, is left out of the tree that admin sees.
        call("POST", StandIns.wiki + "/pages/create?spaceKey=TREE&title=Secret&viewers=boss&parentId=" + first, "admin", "<p>s</p>");
        // The JSON is compared as text, so key order and the home page's id root both matter.
        String expected = "{\"id\":\"root\",\"title\":\"Home\",\"children\":[{\"id\":\"" + first + "\",\"title\":\"First\",\"children\":["
                + "{\"id\":\"" + nested + "\",\"title\":\"Nested\",\"children\":[]}]},{\"id\":\"" + second + "\",\"title\":\"Second\",\"children\":[]}]}";
        assertEquals(expected, get("resource/getPageTree?spaceKey=TREE"));
        // A space whose home page admin cannot see answers 404, just like a space that does not
        // exist.
        call("POST", StandIns.wiki + "/pages/create?spaceKey=SECRET&title=Home&viewers=boss", "admin", "<p>s</p>");
        assertEquals(404, call("GET", rest + "resource/getPageTree?spaceKey=SECRET", "admin", null).statusCode());
        assertEquals(404, call("GET", rest + "resource/getPageTree?spaceKey=NONE", "admin", null).statusCode());
    }

    @Test
    void pageVersionsAreKeptInJira() throws Exception {
        // The version is written through Confluence, then read back both for one page and as a map
        // from page id to version.
        HttpResponse<String> put = call("PUT", rest + "integrity/linkedPageVersion?issueKey=DEMO-3&pageId=777&version=3", "admin", null);
        assertEquals(200, put.statusCode());
        assertEquals(3, new JSONObject(get("integrity/linkedPageVersion?issueKey=DEMO-3&pageId=777")).getInt("version"));
        assertEquals(3, new JSONObject(get("integrity/linkedPagesVersions?issueKey=DEMO-3")).getInt("777"));
    }

    @Test
    void callsJiraRefusesAnswer401WithTheAuthorisationUri() throws Exception {
        // Without a user, each call that goes to Jira answers 401 with Jira's login URL as its
        // body, that is the Jira base plus /login.jsp.
        for (String path : new String[] {"resource/linkedPages?issueKey=DEMO-1", "resource/license",
                "integrity/linkedPageVersion?issueKey=DEMO-1&pageId=1", "integrity/linkedPagesVersions?issueKey=DEMO-1"}) {
            HttpResponse<String> response = call("GET", rest + path, null, null);
            assertEquals(401, response.statusCode(), path);
            assertEquals(StandIns.jira + "/login.jsp", response.body());
        }
        assertEquals(401, call("PUT", rest + "integrity/linkedPageVersion?issueKey=DEMO-1&pageId=1&version=2", null, null).statusCode());
        // createRemoteLink is sent as a POST with an empty body.
        HttpResponse<String> link = call("POST", rest + "resource/createRemoteLink?pageId=1&pageTitle=T&issueKey=DEMO-1", null, "");
        assertEquals(List.of(401, StandIns.jira + "/login.jsp"), List.of(link.statusCode(), link.body()));
    }

    @Test
    void callsJiraFailsAnswerAnError() throws Exception {
        // DEMO-99 makes the Jira call fail, which answers 500.
        assertEquals(500, call("GET", rest + "resource/linkedPages?issueKey=DEMO-99", "admin", null).statusCode());
    }
}
