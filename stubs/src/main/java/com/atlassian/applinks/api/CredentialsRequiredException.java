package com.atlassian.applinks.api;

/** Stand-in for Atlassian's exception: the user has not authorised the link yet. */
public class CredentialsRequiredException extends Exception {
}
