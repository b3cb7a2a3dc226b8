package io.evvetia.androidsdk.model

/**
 * The store a SKU is sold through.
 */
public enum class Store {
    PLAY_STORE,
    PADDLE,
}
