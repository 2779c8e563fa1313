/*
 * Gson fills this from the application object of one Jira remote link.
 */
package com.dorlelor.plugins.pagePreview.rest;

class Application {
   String type;
}
