/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.dorlelor.plugins.pagePreview.exception;

public class UnauthorizedException extends Exception {
    public UnauthorizedException(String message) {
        super(message);
    }
}
