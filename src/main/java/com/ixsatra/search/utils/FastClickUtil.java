/*
 * Debounces clicks with a single static timestamp shared by all callers.
 */
package com.ixsatra.search.utils;

import android.os.SystemClock;

public class FastClickUtil {

    private static long lastClickTime;
    private static long MIN_CLICK_INTERVAL = 500;

    public static boolean isFastClick() {
        long currentTime = SystemClock.elapsedRealtime();
        // Only accepted clicks move the timestamp. Accepted at 1000, calls at 1300 and 1500 return
        // true, and 1501 returns false and becomes the new mark.
        if ((currentTime - lastClickTime) > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }
}
