package com.atlassian.webresource.api.assembler;

/** Stand-in for Atlassian's interface of this name. */
public interface RequiredResources {
    RequiredResources requireWebResource(String moduleCompleteKey);
}
