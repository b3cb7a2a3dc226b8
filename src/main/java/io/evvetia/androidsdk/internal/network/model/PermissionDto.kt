/*
 * Moshi model of a permission as the network sends it: identifier, entitlement kind, a numeric
 * expires_date and its SKUs, each nullable so a missing key reads as null.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.evvetia.androidsdk.model.Entitlement

@JsonClass(generateAdapter = true)
public data class PermissionDto(
    @field:Json(name = "identifier")
    val identifier: String?,
    @field:Json(name = "entitlement")
    val entitlement: Entitlement?,
    @field:Json(name = "expires_date")
    val expiresDate: Long?,
    @field:Json(name = "skuarray")
    val skuarray: List<SkuBaseDto>?,
)
