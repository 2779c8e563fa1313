package com.atlassian.plugin.spring.scanner.annotation.imports;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Atlassian's spring-scanner annotation: the value is a service of Confluence. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfluenceImport {
}
