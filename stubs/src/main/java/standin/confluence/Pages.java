package standin.confluence;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;

/**
 * Stand-in for Confluence's spaces and pages, in memory, with the stand-in's own endpoints: create a page (the first
 * page of a space is its home page, and the parent of pages created without one; optionally viewable only by the
 * users named in {@code viewers}), update it (version + 1), both publishing their event, and view it with the plug-in's
 * macros executed in place.
 */
@Path("/")
public class Pages implements PageManager, SpaceManager, PermissionManager {
    private final Map<Long, Page> pages = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> viewers = new ConcurrentHashMap<>();
    private final Map<String, Space> spaces = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(65536);
    private final EventPublisher events;
    private final Map<String, Macro> macros;

    public Pages(EventPublisher events, Map<String, Macro> macros) {
        this.events = events;
        this.macros = macros;
    }

    @Override
    public ContentEntityObject getById(long id) {
        return pages.get(id);
    }

    @Override
    public Space getSpace(String spaceKey) {
        return spaces.get(spaceKey);
    }

    /** A page created with viewers may be viewed by those users only (its own restriction: the stand-in does not inherit them). */
    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        // The permission asked for is ignored, so a listed viewer may also edit, and any target
        // that is not a restricted page is allowed.
        Set<String> allowed = target instanceof Page ? viewers.get(((Page) target).getId()) : null;
        return allowed == null || user != null && allowed.contains(user.getName());
    }

    @POST
    @Path("create")
    @Produces(MediaType.APPLICATION_JSON)
    public Response create(@QueryParam("spaceKey") String spaceKey, @QueryParam("title") String title,
                           @QueryParam("parentId") Long parentId, @QueryParam("viewers") String viewers, String body) {
        if (spaceKey == null || title == null || (parentId != null && !pages.containsKey(parentId))) {
            return Response.status(400).entity("{\"error\":\"spaceKey, title and an existing parentId (or none) are needed\"}").build();
        }
        Page page = new Page(ids.incrementAndGet(), title, body);
        // For a new key, computeIfAbsent builds the space around this page, so it becomes the home
        // page and gets no parent; a later page with no parentId goes under that home page.
        Space space = spaces.computeIfAbsent(spaceKey, key -> new Space(page));
        if (space.getHomePage() != page) {
            pages.get(parentId != null ? parentId : space.getHomePage().getId()).getChildren().add(page);
        }
        if (viewers != null) {
            this.viewers.put(page.getId(), Set.copyOf(Arrays.asList(viewers.split(","))));
        }
        pages.put(page.getId(), page);
        events.publish(new PageCreateEvent(page));
        return describe(page);
    }

    @POST
    @Path("update")
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(@QueryParam("pageId") long pageId, @QueryParam("title") String title, String body) {
        Page page = pages.get(pageId);
        if (page == null) {
            return Response.status(404).entity("{\"error\":\"no page " + pageId + "\"}").build();
        }
        if (title != null) {
            page.setTitle(title);
        }
        page.setBodyAsString(body);
        // Every update, even one with an unchanged body, adds one to the version and publishes an
        // update event.
        page.setVersion(page.getVersion() + 1);
        events.publish(new PageUpdateEvent(page));
        return describe(page);
    }

    @GET
    @Path("viewpage.action")
    @Produces(MediaType.TEXT_HTML)
    public Response view(@QueryParam("pageId") long pageId) {
        Page page = pages.get(pageId);
        if (page == null) {
            return Response.status(404).entity("<html><body>No page " + pageId + "</body></html>").build();
        }
        Document body = Jsoup.parse(page.getBodyAsString(), "", Parser.xmlParser());
        List<Element> calls = new ArrayList<>(body.select("ac|structured-macro"));
        Collections.reverse(calls); // inner macros first, so that their output stands in the body of the outer ones
        for (Element call : calls) {
            Macro macro = macros.get(call.attr("ac:name"));
            // A call of a macro the plug-in doesn't declare stays in the page as raw storage
            // markup, unlike Confluence, which shows an unknown-macro error.
            if (macro == null) {
                continue;
            }
            Map<String, String> parameters = new LinkedHashMap<>();
            call.select("> ac|parameter").forEach(parameter -> parameters.put(parameter.attr("ac:name"), parameter.text()));
            Element macroBody = call.selectFirst("> ac|rich-text-body, > ac|plain-text-body");
            call.before(macro.execute(parameters, macroBody == null ? "" : macroBody.html(), new ConversionContext() { }));
            call.remove();
        }
        String title = Entities.escape(page.getTitle());
        return Response.ok("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>\n"
                + body.html() + "\n</body></html>").build();
    }

    private static Response describe(Page page) {
        return Response.ok("{\"id\":" + page.getId() + ",\"version\":" + page.getVersion() + "}").build();
    }
}
