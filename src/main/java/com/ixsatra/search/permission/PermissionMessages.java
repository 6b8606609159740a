/*
 * Turns a map of PermissionStatus values into user-facing text that names permissions by short
 * labels. Each public builder walks the map values in the map's iteration order, keeps the
 * statuses that pass its own test (refused within the recent window, not allowed, or refused for
 * good), skips names it has already used and joins the labels with commas.
 */
package com.ixsatra.search.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionMessages {
    /**
     * %s receives the comma-joined label list; used by the recent-refusal and not-granted
     * builders.
     */
    private static String messageTemplate = "未授予%s权限，功能使用受限。请到手机「设置」中开启";

    /**
     * Keeps statuses whose isRecentlyRefused is true, so granted entries and refusals older than
     * that window are left out; if none match, the template is still returned with nothing
     * inserted.
     */
    public static String buildRecentRefuseMessage(Map<String, PermissionStatus> result) {
        StringBuilder deniedPermissions = new StringBuilder();
        List<String> filtedPermissionNameList = new ArrayList<>();
        for (PermissionStatus status : result.values()) {
            if (status.isRecentlyRefused()) {
                if (deniedPermissions.length() > 0) {
                    deniedPermissions.append(",");
                }
                if (!filtedPermissionNameList.contains(status.getName())) {
                    deniedPermissions.append(getPermissionLabel(status.getName()));
                    filtedPermissionNameList.add(status.getName());
                }
            }
        }

        return String.format(messageTemplate, deniedPermissions.toString());
    }

    /**
     * Tests isAllowed, so a status granted directly or through the request result is left out; for
     * example CAMERA not allowed and RECORD_AUDIO allowed puts the camera label alone into the
     * template.
     */
    public static String buildNotGrantedMessage(Map<String, PermissionStatus> result) {
        StringBuilder deniedPermissions = new StringBuilder();
        List<String> filtedPermissionNameList = new ArrayList<>();
        for (PermissionStatus status : result.values()) {
            if (!status.isAllowed()) {
                if (deniedPermissions.length() > 0) {
                    deniedPermissions.append(",");
                }
                if (!filtedPermissionNameList.contains(status.getName())) {
                    deniedPermissions.append(getPermissionLabel(status.getName()));
                    filtedPermissionNameList.add(status.getName());
                }
            }
        }

        return String.format(messageTemplate, deniedPermissions.toString());
    }

    /**
     * Appends its own fixed suffix instead of using messageTemplate, and includes only statuses
     * that isForeverRefused accepts.
     */
    public static String buildDeniedMessage(Map<String, PermissionStatus> result) {
        StringBuilder deniedPermissions = new StringBuilder();
        List<String> filtedPermissionNameList = new ArrayList<>();
        for (PermissionStatus status : result.values()) {
            if (status.isForeverRefused()) {
                if (deniedPermissions.length() > 0) {
                    deniedPermissions.append(",");
                }
                if (!filtedPermissionNameList.contains(status.getName())) {
                    deniedPermissions.append(getPermissionLabel(status.getName()));
                    filtedPermissionNameList.add(status.getName());
                }
            }
        }

        return deniedPermissions.toString() + "权限被拒绝";
    }

    /**
     * Read and write storage share one label, as do coarse and fine location; any permission not
     * listed here gets an empty label.
     */
    private static String getPermissionLabel(String permissionName) {
        if (android.Manifest.permission.CAMERA.equals(permissionName)) {
            return "相机";
        } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName) || android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName)) {
            return "存储";
        } else if (android.Manifest.permission.READ_PHONE_STATE.equals(permissionName)) {
            return "设备";
        } else if (android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName) || android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionName)) {
            return "定位";
        } else if(android.Manifest.permission.RECORD_AUDIO.equals(permissionName)) {
            return "录音";
        }else {
            return "";
        }
    }
}
