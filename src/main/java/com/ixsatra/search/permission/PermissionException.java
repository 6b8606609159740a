/*
 * Checked exception carrying either a message or a wrapped cause.
 */
package com.ixsatra.search.permission;

public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable cause) {
        super(cause);
    }
}
