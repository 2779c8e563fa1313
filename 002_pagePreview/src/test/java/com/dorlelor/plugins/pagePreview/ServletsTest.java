/*
 * Tests the preview and login servlets over HTTP on the Confluence host, and calls the security
 * filter and enhancer directly. For the direct calls, the servlet objects are
 * java.lang.reflect.Proxy instances. The HTTP tests read page text and headers, and they read the
 * web resources the servlets required from the PageBuilderService registered with the host. The
 * direct tests build responses that record headers in maps, run the filter or enhancer once, and
 * compare the recorded Set-Cookie or Content-Security-Policy values.
 */
package com.dorlelor.plugins.pagePreview;

import static com.dorlelor.plugins.pagePreview.StandIns.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.applinks.api.ReadOnlyApplicationLink;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.dorlelor.plugins.pagePreview.servlet.SecurityFilter;
import com.dorlelor.plugins.pagePreview.servlet.SecurityInterceptorEnhancer;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.confluence.WebResources;
import standin.host.AppLink;

/** The preview and login servlets, and the security filter in front of them. */
class ServletsTest {
    private static String servlets;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        servlets = StandIns.wiki + "/plugins/servlet/";
    }

    private static String preview(String query, String user) throws Exception {
        return call("GET", servlets + "previewpagesservlet?" + query, user, null).body();
    }

    private static List<String> webResources() {
        // The imported PageBuilderService is cast to WebResources to read the resource keys
        // required so far; the tests check only that a key is present, not the full list.
        return ((WebResources) OsgiServices.importOsgiService(PageBuilderService.class)).getRequired();
    }

    @Test
    void previewServletShowsLoginCreateOrPreviewView() throws Exception {
        // Without pageId the login view is shown, even to admin.
        assertTrue(preview("issueKey=DEMO-1", "admin").contains("<title>C4J: log in</title>"));
        String login = preview("issueKey=DEMO-1&pageId=0", null);
        // The destination keeps the full query, with & escaped as &amp; in the page.
        assertTrue(login.contains("os_destination=/plugins/servlet/previewpagesservlet?issueKey=DEMO-1&amp;pageId=0"), login);
        // pageId 0 means no linked page; when signed in, the create view says so.
        assertTrue(preview("issueKey=DEMO-1&pageId=0", "admin").contains("No page is linked to issue DEMO-1 yet."));
        // A nonzero page id shows the preview without signing in.
        assertTrue(preview("issueKey=DEMO-1&pageId=12", null).contains("<p>Page 12 of issue DEMO-1</p>"));
        // The issue key from the query is HTML-escaped: %3Cb%3E is <b>, which appears as
        // &lt;b&gt;.
        assertTrue(preview("issueKey=%3Cb%3E&pageId=12", null).contains("issue &lt;b&gt;</p>"));
        assertTrue(webResources().contains("com.dorlelor.plugins.pagePreview4Conf:page-preview-resources"));
    }

    @Test
    void loginServletShowsTheLoginViewWithTheDestinationHeader() throws Exception {
        HttpResponse<String> response = call("GET", servlets + "pagePreview/login?destination=/x", null, null);
        // destination is echoed both as a response header and inside the login.action link.
        assertEquals("/x", response.headers().firstValue("destination").orElseThrow());
        assertTrue(response.body().contains("login.action?os_destination=/x\""), response.body());
        assertTrue(webResources().contains("com.dorlelor.plugins.pagePreview4Conf:login-resources"));
    }

    @Test
    void filterLetsJiraFrameConfluenceAndResendsCookiesForCrossSiteFrames() throws Exception {
        HttpResponse<String> response = call("GET", servlets + "pagePreview/login?destination=/x", "admin", null);
        String jiraOrigin = URI.create(StandIns.jira).resolve("/").toString().replaceAll("/$", "");
        assertEquals("frame-ancestors 'self' " + jiraOrigin, response.headers().firstValue("Content-Security-Policy").orElseThrow());
        // anyMatch is used because the plain cookie is sent too; the copy carries the /wiki path,
        // HttpOnly and the cross-site attributes.
        assertTrue(response.headers().allValues("Set-Cookie").stream()
                .anyMatch(cookie -> cookie.startsWith("JSESSIONID=") && cookie.endsWith("; Path=/wiki; HttpOnly; SameSite=None; Secure")));
    }

    @Test
    void filterResendsEachCookieAfterThePlainOneWithItsAttributes() throws Exception {
        Map<String, List<String>> headers = new HashMap<>();
        // setHeader replaces a header's values, addHeader appends one, and addCookie records
        // name=value under Set-Cookie; any other call answers null.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ServletsTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "setHeader" -> headers.put((String) args[0], new ArrayList<>(List.of((String) args[1])));
                    case "addHeader" -> headers.computeIfAbsent((String) args[0], name -> new ArrayList<>()).add((String) args[1]);
                    case "addCookie" -> headers.computeIfAbsent("Set-Cookie", name -> new ArrayList<>()).add(((Cookie) args[0]).getName() + "=" + ((Cookie) args[0]).getValue());
                    default -> null;
                });
        // Every context call answers null, and the request answers only getServletContext.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletsTest.class.getClassLoader(), new Class<?>[] {ServletContext.class}, (proxy, method, args) -> null);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ServletsTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getServletContext") ? context : null);
        Cookie session = new Cookie("JSESSIONID", "s");
        session.setHttpOnly(true);
        // The chain adds its cookies through the wrapper that the filter passes on, and the filter
        // turns each one into a plain cookie followed by a copy with attributes.
        new SecurityFilter(null).doFilter(request, response, (filtered, wrapper) -> {
            ((HttpServletResponse) wrapper).addCookie(session);
            ((HttpServletResponse) wrapper).addCookie(new Cookie("seraph", "r"));
        });
        // Each plain cookie is followed by its copy: HttpOnly appears only where it was set, then
        // SameSite=None; Secure. No Path appears because none was set.
        assertEquals(List.of("JSESSIONID=s", "JSESSIONID=s; HttpOnly; SameSite=None; Secure", "seraph=r", "seraph=r; SameSite=None; Secure"),
                headers.get("Set-Cookie"));
    }

    /**
     * Returns what the enhancer writes as Content-Security-Policy, or null if it writes nothing.
     */
    private static String policy(SecurityInterceptorEnhancer enhancer, String current) {
        Map<String, Object> headers = new HashMap<>();
        // Every call on this response is stored as a header named by its first argument with its
        // second as value, so only header calls with a name and a value give meaningful entries.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ServletsTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> headers.put((String) args[0], args[1]));
        enhancer.setContentSecurityPolicy(response, current);
        return (String) headers.get("Content-Security-Policy");
    }

    @Test
    void frameAncestorsAreExtendedWithTheOriginsOfTheLinksWithoutDefaultPorts() {
        // Link URLs with a default port (https 443, http 80), with a path, and with port 8080.
        List<ReadOnlyApplicationLink> links = List.of(new AppLink("A", URI.create("https://jira.example:443/jira"), () -> null),
                new AppLink("B", URI.create("http://intranet:80"), () -> null), new AppLink("C", URI.create("http://dev:8080/x"), () -> null));
        SecurityInterceptorEnhancer enhancer = new SecurityInterceptorEnhancer(() -> links, OsgiServices.importOsgiService(CacheManager.class));
        // 'self' comes first; default ports and paths are dropped, while 8080 is kept.
        String origins = "'self' https://jira.example http://intranet http://dev:8080";
        // With no current policy, only frame-ancestors is written.
        assertEquals("frame-ancestors " + origins, policy(enhancer, null));
        // Other directives are kept and joined with ; without a space.
        assertEquals("default-src 'self';frame-ancestors " + origins, policy(enhancer, "default-src 'self'"));
        // Sources already listed in frame-ancestors stay, ahead of the link origins.
        assertEquals("default-src 'self';frame-ancestors https://a.example " + origins,
                policy(enhancer, "default-src 'self'; frame-ancestors https://a.example"));
        // 'none' is replaced rather than kept.
        assertEquals("frame-ancestors " + origins, policy(enhancer, "frame-ancestors 'none'"));
    }
}
