/*
 * Starts Jira without the plug-in and Confluence with it, once, and lets the pagePreview tests
 * share their URLs through static fields. Each test class here calls start in its @BeforeAll. The
 * first call picks two free ports, publishes them as jira.url and confluence.url, and starts both
 * hosts; later calls return at once. The helpers then send HTTP requests, create pages and build
 * macro markup against those URLs.
 */
package com.dorlelor.plugins.pagePreview;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.json.JSONObject;

import standin.confluence.ConfluenceStandIn;
import standin.host.PluginHost;
import standin.jira.JiraStandIn;

/** The Jira stand-in (without plug-in) and the Confluence stand-in with this plug-in, started once on free ports. */
public final class StandIns {
    /**
     * jira includes the /jira context path, while wiki is Confluence's root URL plus /wiki.
     */
    public static String jira;
    public static String wiki;
    public static PluginHost confluence;

    private StandIns() {
    }

    /**
     * synchronized so that concurrent callers start the hosts only once; confluence is set only
     * after both starts succeed, so a failed start is tried again on the next call.
     */
    public static synchronized void start() throws Exception {
        if (confluence != null) {
            return;
        }
        jira = "http://localhost:" + freePort() + "/jira";
        String confluenceUrl = "http://localhost:" + freePort();
        // Both properties are set before either host starts.
        System.setProperty("jira.url", jira);
        System.setProperty("confluence.url", confluenceUrl);
        JiraStandIn.start(false);
        confluence = ConfluenceStandIn.start();
        // wiki is set last, after Confluence is up.
        wiki = confluenceUrl + "/wiki";
    }

    private static int freePort() throws Exception {
        // The port is released when the socket closes, so a host can bind it afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Calls the URL, as the user (Basic) when one is given. */
    public static HttpResponse<String> call(String method, String url, String user, String body) throws Exception {
        // Content-Type is always text/plain; a null body sends none, while an empty string sends
        // an empty one.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "text/plain")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes()));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Creates a page, signed in, through the Confluence stand-in's endpoint; answers its id. */
    public static long createPage(String spaceKey, String title, Long parentId, String body) throws Exception {
        // spaceKey and title go into the URL as given, so callers must encode them, for example
        // Release%20plan.
        String url = wiki + "/pages/create?spaceKey=" + spaceKey + "&title=" + title + (parentId == null ? "" : "&parentId=" + parentId);
        // The id in the response JSON is the new page's id.
        return new JSONObject(call("POST", url, "admin", body).body()).getLong("id");
    }

    /** A c4j_macro in storage format. */
    public static String macro(String issueKey, String body) {
        // A null issueKey omits the parameter; the key and the body are inserted without escaping.
        return "<ac:structured-macro ac:name=\"c4j_macro\">"
                + (issueKey == null ? "" : "<ac:parameter ac:name=\"issue-key\">" + issueKey + "</ac:parameter>")
                + "<ac:rich-text-body>" + body + "</ac:rich-text-body></ac:structured-macro>";
    }
}
