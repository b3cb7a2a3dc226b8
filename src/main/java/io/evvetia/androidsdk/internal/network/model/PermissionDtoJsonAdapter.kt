/*
 * Maps PermissionDto to and from a JSON object with keys identifier, entitlement, expires_date and
 * skuarray, and the snake_case key expires_date becomes the expiresDate property. Moshi supplies
 * four adapters once at construction: one for strings, one for the Entitlement model type, one for
 * a boxed Long and one for a list of SkuBaseDto. The list adapter parses each element with the
 * adapter Moshi holds for SkuBaseDto. fromJson depends on the options order matching its when
 * branches, so inserting a key means renumbering the indexes.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.evvetia.androidsdk.model.Entitlement

public class PermissionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PermissionDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("identifier", "entitlement", "expires_date",
            "skuarray")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "identifier")

    private val nullableEntitlementAdapter: JsonAdapter<Entitlement?> = moshi.adapter(
        Entitlement::class.java,
        emptySet(), "entitlement")

    /**
     * The last argument only labels the lookup; the JSON key read and written for this value is
     * expires_date.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "expiresDate")

    private val nullableListOfSkuBaseDtoAdapter: JsonAdapter<List<SkuBaseDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SkuBaseDto::class.java),
        emptySet(), "skuarray")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PermissionDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PermissionDto {
        var identifier: String? = null
        var entitlement: Entitlement? = null
        var expiresDate: Long? = null
        var skuarray: List<SkuBaseDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> identifier = nullableStringAdapter.fromJson(reader)
                1 -> entitlement = nullableEntitlementAdapter.fromJson(reader)
                2 -> expiresDate = nullableLongAdapter.fromJson(reader)
                3 -> skuarray = nullableListOfSkuBaseDtoAdapter.fromJson(reader)
                -1 -> {
                    // Any name not in options yields -1; both the name and its whole value, even a
                    // nested object or array, are skipped so the loop stays positioned at the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PermissionDto(
            identifier = identifier,
            entitlement = entitlement,
            expiresDate = expiresDate,
            skuarray = skuarray
        )
    }

    override fun toJson(writer: JsonWriter, dto: PermissionDto?) {
        if (dto == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, dto.identifier)
        writer.name("entitlement")
        nullableEntitlementAdapter.toJson(writer, dto.entitlement)
        writer.name("expires_date")
        nullableLongAdapter.toJson(writer, dto.expiresDate)
        writer.name("skuarray")
        nullableListOfSkuBaseDtoAdapter.toJson(writer, dto.skuarray)
        writer.endObject()
    }
}
