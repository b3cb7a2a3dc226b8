// A small stand-in for the billing SDK facade (Evvetia), which no reachable registry serves,
// written from the app's callers. It answers unpaid: sku() hands back the asked SKU, purchase()
// refuses it with an error and restore() finds no permission. Every callback runs on the main
// thread.
package io.evvetia.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import io.evvetia.androidsdk.model.Permissions;
import io.evvetia.androidsdk.model.Sku;

public final class Evvetia {

    private Evvetia() {
    }

    public static void sku(String skuId, SkuCallback callback) {
        onMain(() -> callback.onResult(new Sku(), null));
    }

    public static void purchase(Activity activity, Sku sku, PurchaseCallback callback) {
        onMain(() -> callback.onResult(null, new EvvetiaError("Purchases are not available in this build.")));
    }

    public static void restore(PermissionsCallback callback) {
        onMain(() -> callback.onResult(new Permissions(Collections.emptyList()), null));
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
