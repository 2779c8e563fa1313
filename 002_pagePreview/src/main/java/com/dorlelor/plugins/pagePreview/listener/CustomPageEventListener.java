/*
 * Keeps Jira issues linked to Confluence pages that contain c4j_macro panels. On each page create
 * or update event it parses the page body, reads every panel's issue-key parameter, asks Jira for
 * that issue's remote links and, when none points at this page, posts a "mentioned in" remote link
 * and then sends a page-integrity update carrying the page version. All Jira traffic goes through
 * the application link service by way of SendRest. The constructor registers the object with the
 * event publisher and destroy unregisters it. Each failure is logged and swallowed, so event
 * handling never throws.
 */
package com.dorlelor.plugins.pagePreview.listener;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.applinks.host.spi.HostApplication;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.net.Request;
import com.dorlelor.plugins.pagePreview.rest.SendRest;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

@Component
public class CustomPageEventListener implements DisposableBean {

    protected EventPublisher eventPublisher;
    private final ApplicationLinkService applicationLinkService;
    private final HostApplication hostApplication;
    private static final Logger log = Logger.getLogger(CustomPageEventListener.class);

    @Inject
    public CustomPageEventListener(EventPublisher eventPublisher, ApplicationLinkService applicationLinkService, HostApplication hostApplication) {
        this.eventPublisher = eventPublisher;
        this.applicationLinkService = applicationLinkService;
        this.hostApplication = hostApplication;
        // Registration happens in the constructor, so events start arriving as soon as the bean
        // exists; destroy reverses it so a stopped plugin leaves no listener behind.
        this.eventPublisher.register(this);
    }

    /**
     * React to Confluence events
     *
     * @param event PageCreateEvent
     */
    @EventListener
    public void onPageCreateEvent(PageCreateEvent event) {
        Page page = event.getPage();
        // Create and update share one check, so every save re-examines all panels and costs one
        // Jira GET per panel with a key.
        validatePanelsLinks(page);
    }

    /**
     * React to Confluence events
     *
     * @param event PageUpdateEvent
     */
    @EventListener
    public void onPageUpdateEvent(PageUpdateEvent event) {
        Page page = event.getPage();
        validatePanelsLinks(page);
    }

    /**
     * Search every c4j_macro in content for its issue-key.
     * If no wiki link to this page exists in Jira, it makes the call to establish a remoteLink
     *
     * @param page {Object} Page
     */
    public void validatePanelsLinks(Page page) {
        String pageId = page.getIdAsString();
        Document doc = Jsoup.parse(page.getBodyAsString());
        // Matches any element whose ac:name attribute equals c4j_macro; the issue-key parameter is
        // then searched among that element's descendants.
        Elements panels = doc.getElementsByAttributeValue("ac:name", "c4j_macro");
        panels.forEach(panel -> {
            Element param = panel.getElementsByAttributeValue("ac:name", "issue-key").first();
            // A panel without an issue-key parameter, or with an empty one, is skipped without
            // contacting Jira.
            String issueKey = param == null ? "" : param.text();
            if(issueKey.isEmpty()){ return; }
            if(!pageHasWikiLink(pageId,issueKey)){
                createRemoteLink(page, issueKey);
            }
        });
    }

    /**
     * Call on Post in the REST API to create a remote link of type mentioned in.
     *
     * @param page {Object} page
     * @param issueKey {String}
     */
    public void createRemoteLink(Page page, String issueKey) {
        String pageTitle = page.getTitle();
        // keep the title a valid JSON string value
        pageTitle = pageTitle.replace("\\", "\\\\").replace("\"", "\\\"");
        String pageId = page.getIdAsString();
        String baseUrl = hostApplication.getBaseUrl().toString();
        String appId = hostApplication.getId().toString();
        String restUrl = "/rest/api/2/issue/" + issueKey + "/remotelink";
        // The object url ends in ?pageId=<id>, the same shape pageHasWikiLink later parses to
        // detect that this page is already linked.
        String body = "{\"application\": { \"type\": \"com.atlassian.confluence\" },"+
                "\"globalId\": \"appId=" + appId + "&pageId=" + pageId + "\"," +
                "\"relationship\": \"mentioned in\"," +
                "\"object\": {\"title\": \"" + pageTitle + "\"," +
                "\"url\": \"" + baseUrl + "/pages/viewpage.action?pageId=" + pageId + "\"}}";
        try {
            SendRest.sendPost(Request.MethodType.POST, restUrl, body, applicationLinkService);
            // Runs only when the POST returned without throwing; any exception skips the integrity
            // update and is just logged.
            updatePageIntegrity(issueKey, page);
        }catch (Exception e){
            log.error("cannot create remote link "+e);
        }
    }

    /**
     * Method to update the page integrity on Jira Server after remoteLink creation
     *
     */
    public void updatePageIntegrity(String issueKey, Page page){
        try {
            // Unlike the relative path used for remote links, this builds an absolute URL from the
            // primary Jira link; if no such link exists, the resulting exception is caught and
            // logged.
            String baseUrl = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class).getRpcUrl().toString();
            // The version is whatever the page reports at event time, so an update event records
            // the newly saved version.
            String pageIntegrityUrl = baseUrl + "/rest/pagesresource/1.0/integrity/linkedPageVersion?issueKey=" + issueKey + "&pageId=" + page.getIdAsString() + "&version=" + page.getVersion();
            SendRest.sendPost(Request.MethodType.PUT, pageIntegrityUrl, "", applicationLinkService);
        }catch (Exception e){
            log.error("cannot update page integrity "+e);
        }
    }

    /**
     * check if page is already linked with this issueKey
     * @param pageId String
     * @param issueKey String
     * @return boolean
     */
    public boolean pageHasWikiLink(String pageId, String issueKey){
        try {
            String restUrl = "/rest/api/2/issue/" + issueKey + "/remotelink";
            String resp = SendRest.sendToJira(Request.MethodType.GET, restUrl, applicationLinkService);
            // Expects a JSON array; a non-array or failed response throws and ends in false, which
            // leads the caller to create a link.
            JSONArray links = new JSONArray(resp);
            for (int i = 0; i < links.length(); i++) {
                JSONObject jsonObj = (JSONObject) links.get(i);
                String relationship = jsonObj.getString("relationship");
                // Links with either relationship label count, so a link made elsewhere as "Wiki
                // Page" also stops a duplicate.
                if (relationship.equals("mentioned in") || relationship.equals("Wiki Page")){
                    JSONObject object = jsonObj.getJSONObject("object");
                    String url = object.getString("url");
                    String pageIdParameter =  "?pageId=";
                    // Takes everything after the first "?pageId=": for
                    // ".../viewpage.action?pageId=123" this yields "123". With no such parameter,
                    // indexOf returns -1 and the start becomes 7, so the comparison simply fails.
                    String linkPageId = url.substring(( url.indexOf(pageIdParameter) + pageIdParameter.length() ) );
                    if(pageId.equals(linkPageId)){ return true; }
                }
            }
            return false;
        }catch (Exception ex){
            log.error(ex);
            // Any failure reports "not linked", so the caller goes on to post a new remote link.
            return false;
        }
    }

    @Override
    public void destroy() {
        eventPublisher.unregister(this);
    }

}
