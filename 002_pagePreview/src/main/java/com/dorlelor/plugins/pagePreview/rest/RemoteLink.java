/*
 * Gson target for one entry of an issue's Jira remote-link list.
 */
package com.dorlelor.plugins.pagePreview.rest;

public class RemoteLink {
    public Application application;
    String relationship;
    String globalId;
}
