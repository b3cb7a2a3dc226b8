/*
 * Holds a nullable price and locale read from the JSON keys price and locale.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PaddlePriceDto(
    @field:Json(name = "price")
    val price: Float?,
    @field:Json(name = "locale")
    val locale: String?,
)
