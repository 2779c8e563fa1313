package com.atlassian.sal.api.user;

/** Stand-in for Atlassian's SAL interface of this name; nothing in the plug-ins calls it. */
public interface UserManager {
}
