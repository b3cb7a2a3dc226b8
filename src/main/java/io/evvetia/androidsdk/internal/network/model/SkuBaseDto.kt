/*
 * Holds one SKU's identifier, product id and store as parsed from JSON, all nullable, and converts
 * it into the non-null SkuBase model.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.evvetia.androidsdk.internal.network.model.utils.DTOException
import io.evvetia.androidsdk.model.SkuBase
import io.evvetia.androidsdk.model.Store

@JsonClass(generateAdapter = true)
public data class SkuBaseDto(
    @field:Json(name = "identifier")
    val identifier: String?,

    @field:Json(name = "productid")
    val productId: String?,

    @field:Json(name = "store")
    val store: Store?,
) {
    /**
     * Arguments are evaluated in order, so the first null among identifier, productId and store
     * throws DTOException and no SkuBase is built.
     */
    internal fun toSkuBase() = SkuBase(
        identifier = identifier ?: throw DTOException("Unexpected SkuBase data format: missing identifier/productId"),
        productId = productId ?: throw DTOException("Unexpected SkuBase data format: missing identifier/productId"),
        store = store ?: throw DTOException("Unexpected SkuBase data format: missing identifier/productId"),
    )
}
