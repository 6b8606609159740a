/*
 * Unchecked exception offering the three usual RuntimeException constructors, so callers need not
 * declare or catch it.
 */
package com.ixsatra.search.utils;

public class TppPsException extends RuntimeException {
    public TppPsException(String message) {
        super(message);
    }

    public TppPsException(Throwable cause) {
        super(cause);
    }

    public TppPsException(String message, Throwable cause) {
        super(message, cause);
    }
}
