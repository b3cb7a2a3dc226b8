package io.evvetia.androidsdk.internal.network.model.utils

/**
 * Thrown when a DTO read from the network lacks data its model needs.
 */
public class DTOException(message: String) : Exception(message)
