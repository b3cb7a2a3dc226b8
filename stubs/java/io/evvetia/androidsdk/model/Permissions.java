// Part of the billing SDK stand-in (see io.evvetia.androidsdk.Evvetia): the user's permissions.
package io.evvetia.androidsdk.model;

import java.util.List;

public final class Permissions {
    private final List<Permission> all;

    public Permissions(List<Permission> all) {
        this.all = all;
    }

    public List<Permission> getAll() {
        return all;
    }
}
