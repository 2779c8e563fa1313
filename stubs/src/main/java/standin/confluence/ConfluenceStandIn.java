package standin.confluence;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.ReadOnlyApplicationLink;
import com.atlassian.applinks.api.ReadOnlyApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.applinks.host.spi.HostApplication;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.seraph.config.SecurityConfig;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;

import standin.host.AppLink;
import standin.host.PluginHost;

/**
 * A plain stand-in of Confluence: serves the Confluence plug-in on the class path under /wiki with the stand-in's
 * services (given through OsgiServices and ComponentLocator), a primary application link to Jira, the sign-in stand-in
 * (HTTP Basic user name, any password; a session cookie as a login sets) and Confluence's
 * {@code Content-Security-Policy: frame-ancestors 'self'} on every response, after the plug-in's filters.
 * Settings: {@code confluence.url} (default http://localhost:1990), {@code jira.url} (default http://localhost:2990/jira).
 */
public final class ConfluenceStandIn {

    private ConfluenceStandIn() {
    }

    /**
     * Every service is registered before the plug-in is loaded, since a bean that looks one up
     * while its context is built would otherwise get null.
     */
    public static PluginHost start() throws Exception {
        String url = System.getProperty("confluence.url", "http://localhost:1990");
        URI jira = URI.create(System.getProperty("jira.url", "http://localhost:2990/jira"));
        AppLink jiraLink = new AppLink("Jira", jira, () -> {
            ConfluenceUser user = AuthenticatedUserThreadLocal.get();
            return user == null ? null : user.getName();
        });
        PluginHost host = new PluginHost(URI.create(url + "/wiki"));
        Events events = new Events();
        Pages pages = new Pages(events, host.getMacros());
        OsgiServices.register(EventPublisher.class, events);
        OsgiServices.register(PageManager.class, pages);
        OsgiServices.register(SpaceManager.class, pages);
        OsgiServices.register(PermissionManager.class, pages);
        OsgiServices.register(TemplateRenderer.class, new VelocityRenderer());
        OsgiServices.register(PageBuilderService.class, new WebResources());
        OsgiServices.register(ApplicationProperties.class, () -> url + "/wiki");
        OsgiServices.register(ApplicationLinkService.class, type -> type == JiraApplicationType.class ? jiraLink : null);
        OsgiServices.register(ReadOnlyApplicationLinkService.class, () -> List.<ReadOnlyApplicationLink>of(jiraLink));
        OsgiServices.register(HostApplication.class, new HostApplication() {
            @Override
            public ApplicationId getId() {
                return AppLink.idOf(getBaseUrl());
            }

            @Override
            public URI getBaseUrl() {
                return URI.create(url + "/wiki");
            }
        });
        OsgiServices.register(CacheManager.class, new CacheManager() {
            @Override
            public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader) {
                // Each call makes a new map that ignores the name and never evicts, unlike
                // atlassian-cache, where the same name gives back the same shared cache.
                Map<K, V> values = new ConcurrentHashMap<>();
                return key -> values.computeIfAbsent(key, loader::load);
            }
        });
        host.getContext().setAttribute(SecurityConfig.STORAGE_KEY, new SecurityConfig() { });
        host.loadPlugin(null);
        host.addFilter((request, response) -> {
            String name = PluginHost.signedInUser(request);
            // Set on every request, null included, so a pooled thread never keeps the user of an
            // earlier request.
            AuthenticatedUserThreadLocal.set(name == null ? null : new ConfluenceUser(name));
            if (name != null) {
                // A fresh random id on each signed-in request; nothing here reads it back.
                Cookie session = new Cookie("JSESSIONID", UUID.randomUUID().toString());
                session.setPath(request.getContextPath());
                session.setHttpOnly(true);
                response.addCookie(session);
            }
            response.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
        });
        host.addRest("/pages/*", pages);
        return host.start();
    }

    public static void main(String[] args) throws Exception {
        start().join();
    }
}
