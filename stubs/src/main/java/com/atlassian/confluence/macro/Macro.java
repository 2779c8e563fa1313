package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/** Stand-in for Atlassian's macro interface. */
public interface Macro {
    enum BodyType { NONE, PLAIN_TEXT, RICH_TEXT }

    enum OutputType { BLOCK, INLINE }

    /**
     * Unlike Confluence's, declares no MacroExecutionException.
     */
    String execute(Map<String, String> parameters, String body, ConversionContext conversionContext);

    BodyType getBodyType();

    OutputType getOutputType();
}
