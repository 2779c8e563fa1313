/*
 * Handles GET requests for the page preview by choosing among three templates. The choice depends
 * on the "pageId" parameter and on whether Confluence has an authenticated user bound to the
 * current thread. Each template receives issueKey, pageId and a destination URL back to this
 * servlet with pageId=0, and both parameters are also echoed as response headers. Failures after
 * the web resource request are logged and swallowed. A private helper builds a redirect to the
 * plugin's login servlet that carries the full current URL as its destination.
 */
package com.dorlelor.plugins.pagePreview.servlet;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class PreviewPagesServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(PreviewPagesServlet.class);

    @ConfluenceImport
    private final PageBuilderService pageBuilderService;

    @ComponentImport
    private final ApplicationProperties applicationProperties;

    @ComponentImport
    private final TemplateRenderer renderer;

    @Inject
    public PreviewPagesServlet(PageBuilderService pageBuilderService,
                               ApplicationProperties applicationProperties,
                               TemplateRenderer renderer
    ) {
        this.pageBuilderService = pageBuilderService;
        this.applicationProperties = applicationProperties;
        this.renderer = renderer;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse response) {

        //load js in the page
        pageBuilderService.assembler().resources().requireWebResource("com.dorlelor.plugins.pagePreview4Conf:page-preview-resources");

        try {
            String issueKey = req.getParameter("issueKey");
            String pageId = req.getParameter("pageId");

            // Returns null for an anonymous request, and the template choice below depends on
            // that.
            ConfluenceUser user = AuthenticatedUserThreadLocal.get();

            System.out.println("pageId " + pageId);

            // Trace: pageId missing gives the login page; "0" with no user gives the login page;
            // "0" with a user gives create-page; any other value, for example "123", gives
            // preview-pages whether or not anyone is logged in.
            String templatePath = (pageId == null || (pageId.equals("0") && user == null)) ? "templates/c4j-login.vm"
                    : pageId.equals("0") && user != null ? "templates/create-page.vm" : "templates/preview-pages.vm";

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("issueKey", issueKey);
            parameters.put("pageId", pageId);
            // The destination always ends with pageId=0, so a user who comes back here after
            // logging in falls into the create-page branch.
            parameters.put("destination", "/plugins/servlet/previewpagesservlet?issueKey=" + issueKey + "&pageId=0");

            response.addHeader ( "issueKey", issueKey );
            response.addHeader ( "pageId", pageId );

            response.setContentType("text/html;charset=utf-8");
            // The template path was fixed above, and the same parameter map feeds all three
            // templates.
            renderer.render(templatePath, parameters, response.getWriter());

        } catch (Exception e) {
            log.error("error trying to open preview pages servlet: ", e);
            e.printStackTrace();
        }
    }

    private void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {

        // The current request URL, query included, is appended after "destination=" in ASCII form,
        // so non-ASCII characters are percent-encoded.
        response.sendRedirect
                (applicationProperties.getBaseUrl() + "/plugins/servlet/pagePreview/login?destination=" + getUri(request).toASCIIString());
    }

    private URI getUri(HttpServletRequest request) {
        // getRequestURL returns a new buffer, so appending the query string does not change the
        // request; URI.create throws IllegalArgumentException if the result is not valid URI
        // syntax.
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null) {
            builder.append("?").append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }
}
