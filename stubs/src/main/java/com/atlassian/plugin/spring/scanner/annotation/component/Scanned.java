package com.atlassian.plugin.spring.scanner.annotation.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Atlassian's spring-scanner annotation: the class is a module created by the host. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Scanned {
}
