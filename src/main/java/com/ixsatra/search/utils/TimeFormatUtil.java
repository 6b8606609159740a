/*
 * Converts milliseconds to seconds with two decimals, so 1234 gives "1.23"; negative input gives
 * an empty string.
 */
package com.ixsatra.search.utils;

public class TimeFormatUtil {
    public static String formatDuration(long ms) {
        if (ms < 0) {
            return "";
        } else {
            double sec = ms / 1000.0D;
            return String.format("%.2f", sec);
        }
    }
}
