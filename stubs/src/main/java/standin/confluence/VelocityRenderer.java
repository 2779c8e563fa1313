package standin.confluence;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeHtmlReference;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/** Stand-in for Atlassian's template renderer: Velocity, templates from the plug-in's class path, values HTML-escaped. */
public class VelocityRenderer implements TemplateRenderer {
    private final VelocityEngine engine;

    public VelocityRenderer() {
        Properties properties = new Properties();
        properties.setProperty("resource.loaders", "class");
        properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        // Every reference is escaped, whereas Atlassian's Velocity rendering leaves unescaped the
        // references whose names end in Html and values marked HtmlSafe.
        properties.setProperty("event_handler.reference_insertion.class", EscapeHtmlReference.class.getName());
        engine = new VelocityEngine(properties);
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) {
        engine.getTemplate(templateName, "UTF-8").merge(new VelocityContext(new HashMap<>(context)), writer);
    }
}
