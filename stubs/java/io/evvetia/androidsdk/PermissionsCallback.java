// Part of the billing SDK stand-in (see Evvetia).
package io.evvetia.androidsdk;

import io.evvetia.androidsdk.model.Permissions;

public interface PermissionsCallback {
    void onResult(Permissions permissions, EvvetiaError error);
}
