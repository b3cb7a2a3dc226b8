// Part of the billing SDK stand-in (see io.evvetia.androidsdk.Evvetia): a SKU to purchase.
package io.evvetia.androidsdk.model;

public final class Sku {
}
