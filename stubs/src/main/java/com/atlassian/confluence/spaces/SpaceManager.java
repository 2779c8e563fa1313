package com.atlassian.confluence.spaces;

/** Stand-in for Atlassian's space manager interface. */
public interface SpaceManager {
    Space getSpace(String spaceKey);
}
