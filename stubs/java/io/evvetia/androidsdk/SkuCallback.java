// Part of the billing SDK stand-in (see Evvetia).
package io.evvetia.androidsdk;

import io.evvetia.androidsdk.model.Sku;

public interface SkuCallback {
    void onResult(Sku sku, EvvetiaError error);
}
