package com.ixsatra.search.permission;

import java.util.Map;

public class PermissionResult {
    private String hint;
    private Map<String, PermissionStatus> permissionStatusMap;
    private int status;

    /**
     * Status 0 means granted and 1 means refused; any other value is neither.
     */
    public PermissionResult(int status, String hint) {
        this.status = status;
        this.hint = hint;
    }

    public void setPermissionStatusMap(Map<String, PermissionStatus> result) {
        this.permissionStatusMap = result;
    }

    public boolean isGranted() {
        return status == 0;
    }

    public boolean isRefused() {
        return status == 1;
    }

    /**
     * A null or empty map counts as all granted. This checks granted only, so it can disagree with
     * isAllowed when grantedByResult is set.
     */
    public boolean isAllGranted() {
        if (permissionStatusMap == null) {
            return true;
        }
        for (PermissionStatus permissionStatus : permissionStatusMap.values()) {
            if (!permissionStatus.isGranted()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "PermissionResult{status=" + this.status + ", hint='" + this.hint + '\'' + ", permissionStatusMap=" + this.permissionStatusMap + '}';
    }

    public String getMessage() {
        return this.hint;
    }

    /**
     * Whether every requested permission can be used now, counting grants reported by the
     * request result (isAllowed). A null map counts as available.
     */
    public boolean isAvailable() {
        if (permissionStatusMap == null) {
            return true;
        }
        for (PermissionStatus permissionStatus : permissionStatusMap.values()) {
            if (!permissionStatus.isAllowed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a refusal should be told with a toast: it has a message and no permission is
     * refused for good (PermissionRequester then shows the settings dialog instead).
     */
    public boolean shouldShowTip() {
        if (!isRefused() || hint == null || hint.isEmpty()) {
            return false;
        }
        if (permissionStatusMap != null) {
            for (PermissionStatus permissionStatus : permissionStatusMap.values()) {
                if (permissionStatus.isForeverRefused()) {
                    return false;
                }
            }
        }
        return true;
    }
}
