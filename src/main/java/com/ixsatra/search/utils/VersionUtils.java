package com.ixsatra.search.utils;

import android.os.Build;

public class VersionUtils {

    /**
     * Runtime permissions exist from Android 6; only there can a refused first check be rechecked
     * against app ops and the calling process.
     */
    public static boolean shouldRecheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
