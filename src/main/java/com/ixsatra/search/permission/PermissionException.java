package com.ixsatra.search.permission;

/**
 * Checked exception carrying either a message or a cause.
 */
public class PermissionException extends Exception {
    public PermissionException(String exc) {
        super(exc);
    }

    public PermissionException(Throwable th) {
        super(th);
    }
}
