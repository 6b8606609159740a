/*
 * Checks whether a runtime permission is held, with extra checks when VersionUtils asks for them.
 */
package com.ixsatra.search.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.ixsatra.search.utils.VersionUtils;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        int permissionState = ActivityCompat.checkSelfPermission(context, permission);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When a recheck applies, the result is granted if PermissionChecker grants or, failing
        // that, if checkCallingOrSelfPermission does; otherwise the first check's denial stands.
        if (VersionUtils.shouldRecheckPermission()) {
            permissionState = PermissionChecker.checkSelfPermission(context, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                permissionState = context.checkCallingOrSelfPermission(permission);
            }
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
}
