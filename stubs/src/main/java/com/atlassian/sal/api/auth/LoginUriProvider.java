package com.atlassian.sal.api.auth;

/** Stand-in for Atlassian's SAL interface of this name; nothing in the plug-ins calls it. */
public interface LoginUriProvider {
}
