package com.ixsatra.search.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.base.kLog.api.KLog;

/**
 * Checks and actions shared by the camera screen's buttons.
 */
public class TakeUtils {

    /**
     * True when the activity is gone or going, so no action should start from it.
     */
    public static boolean checkIsIllegal(FragmentActivity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when taken photos have reached max.
     */
    public static boolean isOverMaxCount(int max, int taken) {
        return taken >= max;
    }

    /**
     * Opens the system's details page of this app, where permissions can be granted.
     */
    public static void openAppSettings(FragmentActivity activity) {
        if (checkIsIllegal(activity)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            KLog.error("TakeUtils openAppSettings error:" + e.getMessage());
        }
    }
}
