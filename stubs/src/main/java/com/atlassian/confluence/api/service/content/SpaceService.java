package com.atlassian.confluence.api.service.content;

/** Stand-in for Atlassian's interface of this name; nothing in the plug-ins calls it. */
public interface SpaceService {
}
