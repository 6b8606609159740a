package com.ixsatra.search.permission;

import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.ixsatra.search.utils.VersionUtils;

public class PermissionUtils {
    /**
     * 0 is the granted state. The extra checks run only when
     * VersionUtils.shouldRecheckPermission() is true, and the last check made decides the result.
     */
    public static boolean hasPermission(Context context, String str) {
        int permissionState = ActivityCompat.checkSelfPermission(context, str);
        if (permissionState == 0) {
            return true;
        }
        if (VersionUtils.shouldRecheckPermission()) {
            permissionState = PermissionChecker.checkSelfPermission(context, str);
            if (permissionState != 0) {
                permissionState = context.checkCallingOrSelfPermission(str);
            }
        }
        return permissionState == 0;
    }
}
