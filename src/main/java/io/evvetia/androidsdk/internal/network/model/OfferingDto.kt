/*
 * Moshi model of an offering: app id, identifier and SKU list, each nullable so a missing JSON key
 * reads as null.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class OfferingDto(
    @field:Json(name = "appid")
    val appid: String?,
    @field:Json(name = "identifier")
    val identifier: String?,
    @field:Json(name = "skus")
    val skus: List<SkuDto>?,
)
