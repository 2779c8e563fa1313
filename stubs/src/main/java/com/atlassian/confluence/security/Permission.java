package com.atlassian.confluence.security;

/** Stand-in for Atlassian's permission type: the permission the plug-in asks for. */
public enum Permission {
    VIEW
}
