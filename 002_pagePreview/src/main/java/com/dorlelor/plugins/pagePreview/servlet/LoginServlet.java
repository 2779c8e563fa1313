/*
 * Serves the login page for the page-preview plugin on GET. It asks the page builder for the login
 * web resources, takes the raw "destination" query parameter, returns it as a "destination"
 * response header and passes it to the c4j-login template, which is rendered straight into the
 * response writer. Any exception in these steps is logged and printed but not rethrown, so the
 * container never sees the failure.
 */
package com.dorlelor.plugins.pagePreview.servlet;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named component; the template renderer and page builder come in through the injected
 * constructor.
 */
@Named
public class LoginServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(LoginServlet.class);

    @ComponentImport
    private final TemplateRenderer templateRenderer;

    @ComponentImport
    private PageBuilderService pageBuilderService;

    @Inject
    public LoginServlet(PageBuilderService pageBuilderService, TemplateRenderer templateRenderer) {
        this.pageBuilderService = pageBuilderService;
        this.templateRenderer = templateRenderer;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

        try {

            // serve js
            pageBuilderService.assembler().resources().requireWebResource("com.dorlelor.plugins.pagePreview4Conf:login-resources");

            // retrieve the destination URL and add it as part of the template rendering and also as a header to the response
            String destination = req.getParameter("destination");
            // The map is immutable and holds this single entry; a missing parameter gives a null
            // destination, which the template then receives.
            Map<String, Object> parameters = Collections.singletonMap("destination", destination);
            // The header and the template parameter carry the same raw parameter value.
            response.addHeader ( "destination", destination );

            // render static page
            response.setContentType("text/html;charset=utf-8");
            // The content type is set before getWriter is called, so the writer encodes the
            // rendered page as UTF-8.
            templateRenderer.render("templates/c4j-login.vm", parameters, response.getWriter());

        } catch (Exception e) {
            // The exception is swallowed here, so doGet returns normally and whatever was already
            // written stays in the response.
            log.error("error trying to login using C4J: ", e);
            e.printStackTrace();
        }
    }
}
