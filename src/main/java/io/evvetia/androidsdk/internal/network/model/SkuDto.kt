package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.evvetia.androidsdk.model.Store

@JsonClass(generateAdapter = true)
public data class SkuDto(
    @field:Json(name = "identifier")
    val identifier: String?,
    @field:Json(name = "productid")
    val productId: String?,
    @field:Json(name = "store")
    val store: Store?,
)
