package standin.host;

import com.atlassian.confluence.macro.Macro;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the plug-in system of Jira and Confluence, shared by both stand-ins: builds the plug-in's Spring
 * context from its META-INF/spring/*.xml, mounts the modules of its atlassian-plugin.xml (rest, servlet,
 * servlet-filter, xhtml-macro) and serves them with Jetty, beside the host's own endpoints.
 */
public class PluginHost {
    // Jersey warns of every resource registered as an instance, as if it were meant as a provider
    private static final java.util.logging.Logger JERSEY_PROVIDERS = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    static {
        JERSEY_PROVIDERS.setLevel(java.util.logging.Level.SEVERE);
    }

    private final Server server;
    private final ServletContextHandler context;
    private final Map<String, Macro> macros = new ConcurrentHashMap<>();

    /** @param url where the host is served: its host, port and context path */
    public PluginHost(URI url) {
        server = new Server(new InetSocketAddress(url.getHost(), url.getPort()));
        context = new ServletContextHandler(server, url.getPath());
    }

    /** Loads the plug-in on the class path; host services reach it as beans of the given parent context. */
    public ApplicationContext loadPlugin(ApplicationContext hostServices) throws Exception {
        ClassPathXmlApplicationContext plugin =
                new ClassPathXmlApplicationContext(new String[] {"classpath*:META-INF/spring/*.xml"}, hostServices);
        Element descriptor;
        try (InputStream in = PluginHost.class.getResourceAsStream("/atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element rest : modules(descriptor, "rest")) {
            addRest("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*",
                    plugin.getBeansWithAnnotation(Path.class).values().toArray());
        }
        for (Element servlet : modules(descriptor, "servlet")) {
            context.addServlet(new ServletHolder((Servlet) create(plugin, servlet)), "/plugins/servlet" + urlPattern(servlet));
        }
        for (Element filter : modules(descriptor, "servlet-filter")) {
            context.addFilter(new FilterHolder((Filter) create(plugin, filter)), urlPattern(filter), EnumSet.of(DispatcherType.REQUEST));
        }
        for (Element macro : modules(descriptor, "xhtml-macro")) {
            macros.put(macro.getAttribute("name"), (Macro) create(plugin, macro));
        }
        return plugin;
    }

    private static List<Element> modules(Element descriptor, String type) {
        NodeList nodes = descriptor.getElementsByTagName(type);
        List<Element> modules = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            modules.add((Element) nodes.item(i));
        }
        return modules;
    }

    private static String urlPattern(Element module) {
        return module.getElementsByTagName("url-pattern").item(0).getTextContent().trim();
    }

    // the plug-in's bean of the module's class, or a new one autowired from the plug-in's context
    @SuppressWarnings("unchecked")
    private static Object create(ClassPathXmlApplicationContext plugin, Element module) throws ClassNotFoundException {
        Class<Object> type = (Class<Object>) Class.forName(module.getAttribute("class"));
        return plugin.getBeanProvider(type).getIfAvailable(() -> plugin.getAutowireCapableBeanFactory().createBean(type));
    }

    /** Serves JAX-RS resources (of the plug-in's rest module, or of the host itself). */
    public void addRest(String pathSpec, Object... resources) {
        ResourceConfig config = new ResourceConfig(JacksonFeature.class);
        config.property(ServerProperties.WADL_FEATURE_DISABLE, true);
        config.registerInstances(resources);
        context.addServlet(new ServletHolder(new ServletContainer(config)), pathSpec);
    }

    /** Runs a step of the host on every request, after the filters added before it. */
    public void addFilter(BiConsumer<HttpServletRequest, HttpServletResponse> step) {
        context.addFilter(new FilterHolder(new Filter() {
            @Override
            public void init(FilterConfig filterConfig) {
            }

            @Override
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                    throws IOException, ServletException {
                step.accept((HttpServletRequest) request, (HttpServletResponse) response);
                chain.doFilter(request, response);
            }

            @Override
            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
    }

    /** The sign-in stand-in: the user name of HTTP Basic authentication (any password), or null. */
    public static String signedInUser(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        String name = credentials.split(":", 2)[0];
        return name.isEmpty() ? null : name;
    }

    public Map<String, Macro> getMacros() {
        return macros;
    }

    public ServletContextHandler getContext() {
        return context;
    }

    public PluginHost start() throws Exception {
        server.start();
        return this;
    }

    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws Exception {
        server.stop();
    }
}
