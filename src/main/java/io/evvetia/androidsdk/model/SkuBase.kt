package io.evvetia.androidsdk.model

/**
 * A SKU as the store knows it: all three fields are required.
 */
public data class SkuBase(
    val identifier: String,
    val productId: String,
    val store: Store,
)
