/*
 * Carries one string payload in its public data field.
 */
package com.dorlelor.plugins.pagePreview.rest;

public class RestResponse {
    public String data;
}
