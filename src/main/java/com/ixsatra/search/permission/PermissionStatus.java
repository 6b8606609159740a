/*
 * Mutable state of one permission: the current grant, a grant reported by the request result, the
 * last refusal time and a forever-refused flag, combined into the queries that PermissionMessages
 * and PermissionResult use.
 */
package com.ixsatra.search.permission;

public class PermissionStatus {
    private String name;
    private boolean granted;
    private boolean grantedByResult;

    private long lastRefuseTime;
    private boolean foreverRefuse;

    public PermissionStatus(String permissionName) {
        this.name = permissionName;
    }

    public void setLastRefuseTime(long lastRefuseTime) {
        this.lastRefuseTime = lastRefuseTime;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public void setGrantedByResult(boolean grantedByResult) {
        this.grantedByResult = grantedByResult;
    }

    public boolean isGranted() {
        return granted;
    }

    /**
     * Recent means a refusal time is set and is under 2 days old, 2*24*60*60*1000 = 172,800,000
     * ms, which fits in an int; a granted status never counts.
     */
    public boolean isRecentlyRefused() {
        if (granted) {
            return false;
        } else {
            return lastRefuseTime > 0 && (System.currentTimeMillis() - lastRefuseTime < 2 * 24 * 60 * 60 * 1000);
        }
    }

    @Override
    public String toString() {
        return "PermissionStatus{name='" + this.name + "', isGranted=" + this.granted + ", lastRefuseTime=" + this.lastRefuseTime + ", isForeverRefuse=" + this.foreverRefuse + ", isGrantedByResult=" + this.grantedByResult + '}';
    }

    public void setForeverRefuse(boolean foreverRefuse) {
        this.foreverRefuse = foreverRefuse;
    }

    /**
     * Needs a recorded refusal time as well as the flag, so setting foreverRefuse alone while
     * lastRefuseTime is 0 gives false.
     */
    public boolean isForeverRefused() {
        return lastRefuseTime > 0 && !granted && foreverRefuse;
    }

    public boolean isAllowed() {
        return granted || grantedByResult;
    }

    public String getName() {
        return name;
    }
}
