package com.quatalor.featuretoggle;

/**
 * Checked exception that pairs a message with the underlying cause, for errors in this feature
 * toggle package.
 */
public class UnleashException extends Exception {
    public UnleashException(String message, Throwable cause) {
        super(message, cause);
    }
}
