/*
 * Tests c4j_macro and the linking of Confluence pages to Jira issues across both hosts started by
 * StandIns. Pages are created or updated in Confluence. The results are then read from Jira's
 * remote link API through jiraLinks and linksTo, or from the plug-in's resources. linkInJira
 * writes links into Jira directly, to set up links the plug-in did not make. Each test uses its
 * own space and page ids, but issues are shared between tests, so the checks filter links by page.
 */
package com.dorlelor.plugins.pagePreview;

import static com.dorlelor.plugins.pagePreview.StandIns.call;
import static com.dorlelor.plugins.pagePreview.StandIns.createPage;
import static com.dorlelor.plugins.pagePreview.StandIns.macro;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The macro, the page listener and the links of pages to issues, through both stand-ins. */
class PageLinksTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
    }

    private static Stream<JSONObject> jiraLinks(String issueKey) throws Exception {
        // Read as admin, straight from Jira.
        JSONArray links = new JSONArray(call("GET", StandIns.jira + "/rest/api/2/issue/" + issueKey + "/remotelink", "admin", null).body());
        return IntStream.range(0, links.length()).mapToObj(links::getJSONObject);
    }

    private static long linksTo(String issueKey, long pageId) throws Exception {
        // Counts the links whose object URL is exactly the page's view URL, so a link made
        // directly in Jira with that URL counts too.
        return jiraLinks(issueKey).filter(link -> link.getJSONObject("object").getString("url").equals(StandIns.wiki + "/pages/viewpage.action?pageId=" + pageId)).count();
    }

    private static void linkInJira(String issueKey, String type, String relationship, long pageId) throws Exception {
        // globalId is plain pageId=N, without the appId prefix that the plug-in's own links carry,
        // and the title is Other.
        String link = new JSONObject().put("application", Map.of("type", type)).put("relationship", relationship)
                .put("globalId", "pageId=" + pageId)
                .put("object", Map.of("title", "Other", "url", StandIns.wiki + "/pages/viewpage.action?pageId=" + pageId)).toString();
        assertEquals(200, call("POST", StandIns.jira + "/rest/api/2/issue/" + issueKey + "/remotelink", "admin", link).statusCode());
    }

    @Test
    void macroShowsItsPanelInTheViewedPage() throws Exception {
        long page = createPage("MACRO", "Panels", null, "<p>Intro</p>" + macro("DEMO-3", "<p>Epic <b>notes</b></p>")
                + macro("DEMO-2", "<p>Ops</p>"));
        // Viewed anonymously; both panels must follow in storage order, each body after a newline
        // inside its div.
        String view = call("GET", StandIns.wiki + "/pages/viewpage.action?pageId=" + page, null, null).body();
        assertTrue(view.contains("<div class=\"c4j-panel\" data-c4j-issuekey=\"DEMO-3\">\n<p>Epic <b>notes</b></p></div>"
                + "<div class=\"c4j-panel\" data-c4j-issuekey=\"DEMO-2\">\n<p>Ops</p></div>"), view);
    }

    @Test
    void macroEscapesItsIssueKey() {
        // Runs the macro registered as c4j_macro directly, without a page.
        String panel = StandIns.confluence.getMacros().get("c4j_macro").execute(Map.of("issue-key", "X\"><script>'&"), "b", null);
        // The quote, >, <, apostrophe and & are each turned into entities inside the attribute,
        // while the body b is left as it is.
        assertEquals("<div class=\"c4j-panel\" data-c4j-issuekey=\"X&quot;&gt;&lt;script&gt;&#39;&amp;\">\nb</div>", panel);
    }

    @Test
    void savingAPageLinksTheIssuesOfItsMacrosOnce() throws Exception {
        // Release%20plan reaches Confluence encoded and is stored as Release plan. The macro
        // without a key is skipped, and DEMO-99 fails while the other keys are still linked.
        long page = createPage("LINKS", "Release%20plan", null, macro(null, "no key") + macro("DEMO-1", "a") + macro("DEMO-2", "b") + macro("DEMO-99", "c"));
        assertEquals(1, linksTo("DEMO-1", page));
        assertEquals("Release plan", jiraLinks("DEMO-1").filter(link -> link.getString("globalId").endsWith("&pageId=" + page))
                .findFirst().orElseThrow().getJSONObject("object").getString("title"));
        assertEquals(1, linksTo("DEMO-2", page));
        // Jira records version 1 of the new page for DEMO-2, keyed by page id.
        String versions = call("GET", StandIns.jira + "/rest/pagesresource/1.0/integrity/linkedPagesVersions?issueKey=DEMO-2", "admin", null).body();
        assertEquals(1, new JSONObject(versions).getInt(String.valueOf(page)));
        String failed = call("GET", StandIns.jira + "/rest/pagesresource/1.0/integrity/linkedPagesVersions?issueKey=DEMO-99", "admin", null).body();
        // No version is recorded for the issue whose link failed.
        assertFalse(new JSONObject(failed).has(String.valueOf(page)), failed);

        // This link is made directly in Jira, with another relationship and globalId form, but
        // with the same page URL.
        linkInJira("DEMO-3", "com.atlassian.confluence", "Wiki Page", page);
        // The update keeps DEMO-1 and adds DEMO-3. Neither gets a second link, including DEMO-3,
        // whose link was made directly in Jira.
        call("POST", StandIns.wiki + "/pages/update?pageId=" + page, "admin", macro("DEMO-1", "a") + macro("DEMO-3", "c"));
        assertEquals(1, linksTo("DEMO-1", page));
        assertEquals(1, linksTo("DEMO-3", page));
    }

    @Test
    void linkedPagesListsTheConfluencePagesOfTheIssueWithTheirCurrentTitle() throws Exception {
        long page = createPage("LISTED", "Design", null, macro("OPS-1", "a"));
        // A link from another application type, and a Confluence link to another page id, must
        // both be left out of the list.
        linkInJira("OPS-1", "com.example", "mentioned in", page + 1000);
        linkInJira("OPS-1", "com.atlassian.confluence", "relates to", page + 2000);
        // The page is renamed after linking, so the listed title must come from Confluence, not
        // from the link.
        call("POST", StandIns.wiki + "/pages/update?pageId=" + page + "&title=Design2", "admin", macro("OPS-1", "a"));

        JSONArray pages = new JSONArray(call("GET", StandIns.wiki + "/rest/pagesresource/1.0/resource/linkedPages?issueKey=OPS-1", "admin", null).body());
        assertEquals(1, pages.length(), pages.toString());
        assertEquals(page, pages.getJSONObject(0).getLong("pageId"));
        assertEquals("Design2", pages.getJSONObject(0).getString("title"));
        String appId = call("GET", StandIns.wiki + "/rest/pagesresource/1.0/resource/getApplicationId", null, null).body();
        // url is built from the application id and the page id, as appId=<id>&pageId=<page>.
        assertEquals("appId=" + appId + "&pageId=" + page, pages.getJSONObject(0).getString("url"));
    }

    @Test
    void createRemoteLinkLinksThePageInJira() throws Exception {
        // pageTitle is URL-encoded and stored decoded as Spec page.
        String url = StandIns.wiki + "/rest/pagesresource/1.0/resource/createRemoteLink?pageId=4242&pageTitle=Spec%20page&issueKey=DEMO-2";
        // Success answers 204 with no content.
        assertEquals(204, call("POST", url, "admin", "").statusCode());
        JSONObject link = jiraLinks("DEMO-2").filter(it -> it.getString("globalId").endsWith("&pageId=4242")).findFirst().orElseThrow();
        assertEquals("mentioned in", link.getString("relationship"));
        assertEquals(List.of("Spec page", StandIns.wiki + "/pages/viewpage.action?pageId=4242"),
                List.of(link.getJSONObject("object").getString("title"), link.getJSONObject("object").getString("url")));
    }

    @Test
    void createRemoteLinkReportsWhatFails() throws Exception {
        String url = StandIns.wiki + "/rest/pagesresource/1.0/resource/createRemoteLink?pageId=4343";
        // A missing pageTitle answers 400 and an unknown issue answers 500; neither leaves a link
        // behind.
        assertEquals(400, call("POST", url + "&issueKey=DEMO-2", "admin", "").statusCode());
        assertEquals(500, call("POST", url + "&pageTitle=Spec&issueKey=DEMO-99", "admin", "").statusCode());
        assertEquals(0, jiraLinks("DEMO-2").filter(it -> it.getString("globalId").endsWith("&pageId=4343")).count());
    }
}
