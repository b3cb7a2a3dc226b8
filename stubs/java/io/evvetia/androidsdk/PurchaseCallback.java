// Part of the billing SDK stand-in (see Evvetia).
package io.evvetia.androidsdk;

import io.evvetia.androidsdk.model.Transaction;

public interface PurchaseCallback {
    void onResult(Transaction transaction, EvvetiaError error);
}
