// Part of the billing SDK stand-in (see io.evvetia.androidsdk.Evvetia): one granted permission.
package io.evvetia.androidsdk.model;

public final class Permission {
    private final String permissionId;
    private final boolean valid;

    public Permission(String permissionId, boolean valid) {
        this.permissionId = permissionId;
        this.valid = valid;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public boolean isValid() {
        return valid;
    }
}
