package standin.jira;

import java.net.URI;

import org.springframework.context.support.GenericApplicationContext;

import standin.host.AppLink;
import standin.host.PluginHost;

/**
 * A plain stand-in of Jira: serves the Jira plug-in on the class path with the in-memory Jira services, the sign-in
 * stand-in (HTTP Basic user name, any password) and the Jira REST that the Confluence plug-in calls.
 * Settings: {@code jira.url} (default http://localhost:2990/jira), {@code confluence.url} (default http://localhost:1990).
 */
public final class JiraStandIn {

    private JiraStandIn() {
    }

    /** Starts the stand-in, with the plug-in on the class path or without any. */
    public static PluginHost start(boolean withPlugin) throws Exception {
        URI url = URI.create(System.getProperty("jira.url", "http://localhost:2990/jira"));
        URI confluence = URI.create(System.getProperty("confluence.url", "http://localhost:1990") + "/wiki");
        JiraServices jira = new JiraServices(url.toString(), new AppLink("Confluence", confluence, () -> null));
        RemoteLinks links = new RemoteLinks();
        PluginHost host = new PluginHost(url);
        if (withPlugin) {
            GenericApplicationContext services = new GenericApplicationContext();
            services.getBeanFactory().registerSingleton("jira", jira);
            services.getBeanFactory().registerSingleton("remoteIssueLinkService", links);
            services.getBeanFactory().registerSingleton("searchService", new JqlSearch(jira));
            services.refresh();
            host.loadPlugin(services);
        }
        host.addFilter((request, response) -> jira.setLoggedInUser(PluginHost.signedInUser(request)));
        host.addRest("/rest/*", new JiraRest(jira, links));
        return host.start();
    }

    public static void main(String[] args) throws Exception {
        start(true).join();
    }
}
