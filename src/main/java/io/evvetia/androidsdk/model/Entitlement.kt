package io.evvetia.androidsdk.model

/**
 * How a permission was granted.
 */
public enum class Entitlement {
    SUBSCRIPTION,
    LIFETIME,
}
