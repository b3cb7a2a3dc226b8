// Part of the billing SDK stand-in (see io.evvetia.androidsdk.Evvetia): a completed purchase.
package io.evvetia.androidsdk.model;

public final class Transaction {
    private final Permissions permissions;

    public Transaction(Permissions permissions) {
        this.permissions = permissions;
    }

    public Permissions getPermissions() {
        return permissions;
    }
}
