/*
 * Reads and writes SkuBaseDto as a JSON object with keys identifier, productid and store, and the
 * lowercase productid key maps to the productId property. Parsing treats no field as required, so
 * an object missing every key still yields a SkuBaseDto with three nulls. The non-null check is
 * deferred to SkuBaseDto.toSkuBase.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.evvetia.androidsdk.model.Store

public class SkuBaseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SkuBaseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("identifier", "productid", "store")

    /**
     * One String adapter serves both identifier and productid; the label argument does not
     * restrict it to one field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "identifier")

    private val nullableStoreAdapter: JsonAdapter<Store?> = moshi.adapter(Store::class.java,
        emptySet(), "store")

    /**
     * 32 = 21 prefix chars + 10 for SkuBaseDto + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SkuBaseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SkuBaseDto {
        var identifier: String? = null
        var productId: String? = null
        var store: Store? = null
        // beginObject demands an object token, so a JSON array or bare null here throws instead of
        // returning a value.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> identifier = nullableStringAdapter.fromJson(reader)
                1 -> productId = nullableStringAdapter.fromJson(reader)
                2 -> store = nullableStoreAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SkuBaseDto(
            identifier = identifier,
            productId = productId,
            store = store
        )
    }

    override fun toJson(writer: JsonWriter, dto: SkuBaseDto?) {
        if (dto == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, dto.identifier)
        writer.name("productid")
        nullableStringAdapter.toJson(writer, dto.productId)
        writer.name("store")
        nullableStoreAdapter.toJson(writer, dto.store)
        writer.endObject()
    }
}
