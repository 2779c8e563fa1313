package com.atlassian.confluence.web.context;

/** Stand-in for Atlassian's interface of this name; nothing in the plug-ins calls it. */
public interface HttpContext {
}
