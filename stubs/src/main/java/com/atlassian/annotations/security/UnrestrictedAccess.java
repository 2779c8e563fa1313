package com.atlassian.annotations.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Atlassian's annotation: the REST resource may be called by anyone. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UnrestrictedAccess {
}
