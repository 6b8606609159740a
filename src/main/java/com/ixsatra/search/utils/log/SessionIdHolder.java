/*
 * Holds one random UUID string, generated once when the class loads and returned unchanged for the
 * rest of the process.
 */
package com.ixsatra.search.utils.log;

import java.util.UUID;

public class SessionIdHolder {
    private static String sessionId;

    static {
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }
}
