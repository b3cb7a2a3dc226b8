package io.evvetia.androidsdk.internal.network.model

/**
 * An offering's SKU comes in the same shape as a permission's: identifier, product id and store.
 */
public typealias SkuDto = SkuBaseDto
