package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

/** Stand-in for Atlassian's permission service: whether a user (null: anonymous) has a permission on an object. */
public interface PermissionManager {
    boolean hasPermission(ConfluenceUser user, Permission permission, Object target);
}
