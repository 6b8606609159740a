package com.ixsatra.search.base.permission;

/**
 * The system's answer for one permission.
 */
public class PermissionGrant {
    public final String name;
    public final boolean granted;
    /**
     * Denied while the system would still ask again (shouldShowRequestPermissionRationale). A
     * denial with refused false is one with "don't ask again", which PermissionRequester
     * remembers as refused for good.
     */
    public final boolean refused;

    public PermissionGrant(String name, boolean granted, boolean refused) {
        this.name = name;
        this.granted = granted;
        this.refused = refused;
    }

    @Override
    public String toString() {
        return "PermissionGrant{name='" + name + "', granted=" + granted + ", refused=" + refused + '}';
    }
}
