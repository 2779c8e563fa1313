/*
 * Confluence macro that renders its rich-text body inside a block-level div with class c4j-panel,
 * placing the HTML-escaped issue-key parameter in a data-c4j-issuekey attribute. The body text is
 * inserted unchanged after a newline.
 */
package com.dorlelor.plugins.pagePreview.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Scanned
public class c4jMacro implements Macro {
    private static final Logger log = LoggerFactory.getLogger(c4jMacro.class);

    @ComponentImport
    private PageBuilderService pageBuilderService;

    @Autowired
    public c4jMacro(PageBuilderService pageBuilderService){
        this.pageBuilderService = pageBuilderService;
    }

    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) {
        // With no issue-key parameter escapeAttribute returns null, and string concatenation then
        // writes the text "null" into the attribute.
        String issueKey = escapeAttribute(parameters.get("issue-key"));
        return "<div class=\"c4j-panel\" data-c4j-issuekey=\"" +issueKey+"\">\n" +body+"</div>";
    }

    // escape a value for use inside a double-quoted HTML attribute
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        // Ampersands are replaced first so the entities produced by later replacements are not
        // escaped again; a"b becomes a&quot;b, not a&amp;quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;");
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.RICH_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
