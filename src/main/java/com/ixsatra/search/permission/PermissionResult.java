package com.ixsatra.search.permission;

import java.util.Map;

public class PermissionResult {
    private String hint;
    private Map<String, PermissionStatus> permissionStatusMap;
    private int status;

    /**
     * Status 1 means granted and 0 means refused; any other value is neither.
     */
    public PermissionResult(int status, String hint) {
        this.status = status;
        this.hint = hint;
    }

    public void setPermissionStatusMap(Map<String, PermissionStatus> result) {
        this.permissionStatusMap = result;
    }

    public boolean isGranted() {
        return status == 1;
    }

    public boolean isRefused() {
        return status == 0;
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

    public String getHint() {
        return this.hint;
    }
}
