package com.atlassian.confluence.content.render.xhtml;

/** Stand-in for Atlassian's interface: where a macro is rendered; nothing in the plug-ins calls it. */
public interface ConversionContext {
}
