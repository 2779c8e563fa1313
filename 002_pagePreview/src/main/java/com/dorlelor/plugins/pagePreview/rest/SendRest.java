/*
 * Sends REST calls from Confluence to Jira and turns the replies into strings, a config model or
 * typed exceptions. sendToJira and sendPost use an authenticated request factory from the primary
 * Jira application link, and they differ only in that sendPost attaches a request body. Both
 * accept only status 200 and map a 401 or a required authorisation to an UnauthorizedException
 * carrying the link's authorisation URI. Every other failure is wrapped in a 502
 * WebApplicationException. getNoAuth skips the application link and reads a URL over a plain
 * HttpURLConnection.
 */
package com.dorlelor.plugins.pagePreview.rest;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlelor.plugins.pagePreview.exception.UnauthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendRest {
    private static final Logger log = LoggerFactory.getLogger(SendRest.class);
    /**
     * This marker message lets the catch block tell a Jira 401 apart from other
     * ResponseExceptions.
     */
    private static final String unauthorizedString = "C4J Unauthorized";

    public static String sendToJira(Request.MethodType method, String url, final ApplicationLinkService applicationLinkService)  throws UnauthorizedException{
        ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        ApplicationLinkRequestFactory applicationLinkRequestFactory = applicationLink.createAuthenticatedRequestFactory();
        // A one-element array lets the response handler lambda hand the body back, since the local
        // variables it captures must be effectively final.
        String[] result = new String[1];
        try {
            applicationLinkRequestFactory.createRequest(method, url).addHeader("Content-Type", "application/json").execute(response -> {
                // Only status 200 counts as success. A 401 throws the marker message, and any
                // other status throws with Jira's body as the message.
                if (response.getStatusCode() != 200) {
                    if (response.getStatusCode() == 401) {
                        throw new ResponseException(unauthorizedString);
                    } else {
                        throw new ResponseException(response.getResponseBodyAsString());
                    }

                }
                result[0] = response.getResponseBodyAsString();
            });
        }catch (ResponseException | CredentialsRequiredException e ){
            // Either a Jira 401 or a link that needs credentials becomes an UnauthorizedException
            // carrying the URI where the user can authorise the link.
            if (e.getMessage().equals(unauthorizedString) || e.getClass().equals(CredentialsRequiredException.class)) {
                throw new UnauthorizedException(applicationLinkRequestFactory.getAuthorisationURI().toString());
            }       else {
                log.error("error getting response from rest call to " + url,e);
                // Everything else is logged and rethrown as 502 Bad Gateway with the error message
                // as the entity, which JAX-RS sends as it stands when callers do not catch it.
                throw new WebApplicationException(e, Response.status(Response.Status.BAD_GATEWAY).entity(e.getMessage()).build());
            }
        }
        return result[0];
    }

    public static ConfigResourceModel getNoAuth(String urlString) throws IOException {
        // A plain HttpURLConnection with no application link or credentials; only the headers
        // below are sent.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept","*/*");
        connection.setRequestProperty("Content-Type","application/json");
        // X-Atlassian-Token nocheck is the header Atlassian applications read to skip their XSRF
        // token check.
        connection.setRequestProperty("X-Atlassian-Token", "nocheck");
        // For an HTTP error status, getInputStream throws an IOException, which reaches the
        // caller.
        InputStream is = connection.getInputStream();
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(is, ConfigResourceModel.class);
    }

    /**
     * Follows the same flow as sendToJira but also sends a request body. The Content-Type
     * application/json header, the result holder, the status checks and the exception mapping all
     * match sendToJira.
     */
    public static String sendPost(Request.MethodType method, String url,String body, final ApplicationLinkService applicationLinkService) throws UnauthorizedException{
        ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        ApplicationLinkRequestFactory applicationLinkRequestFactory = applicationLink.createAuthenticatedRequestFactory();
        String[] result = new String[1];
        try {
            applicationLinkRequestFactory.createRequest(method, url).addHeader("Content-Type", "application/json").setRequestBody(body).execute(response -> {
                if (response.getStatusCode() !=200) {
                    if (response.getStatusCode() == 401) {
                        throw new ResponseException(unauthorizedString);
                    } else {
                        throw new ResponseException(response.getResponseBodyAsString());
                    }

                }

                result[0] = response.getResponseBodyAsString();
            });
        }catch (ResponseException | CredentialsRequiredException e ){
            if (e.getMessage().equals(unauthorizedString) || e.getClass().equals(CredentialsRequiredException.class)) {
                throw new UnauthorizedException(applicationLinkRequestFactory.getAuthorisationURI().toString());
            }       else {
                log.error("error getting response from rest call to " + url,e);
                throw new WebApplicationException(e, Response.status(Response.Status.BAD_GATEWAY).entity(e.getMessage()).build());
            }
        }
        return result[0];
    }
}
